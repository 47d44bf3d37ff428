/*
 * Shows one item's detail rows, always reading the item, its parent, the user's licence and the
 * download state from the carousel fragment found in the same activity rather than keeping copies.
 * The item, licence and player-button callbacks from that carousel all funnel into refresh(),
 * which rebuilds the section list shared with the adapter and redraws it. The adapter reads its
 * data back through the public getters and calls buyItem, rentItem, pauseDownload and
 * tryStartDownload, which hand the work to the carousel or to the payment screen.
 */
package com.dalbevio.watch.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.widget.HtcListView;
import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.interfaces.datatypes.IUserLicense;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.watch.R;
import com.dalbevio.watch.activity.PaymentAct;
import com.dalbevio.watch.adapters.MyMovieDetailFgmAdapter;
import com.dalbevio.watch.model.CarouselFgmHelper;
import com.dalbevio.watch.model.DetailsFgmHelper;
import com.dalbevio.watch.model.DualPanelCarouselFgmHelper;
import com.dalbevio.watch.model.RemoteImageView;
import com.dalbevio.watch.utilities.PreloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The detail tab of a film, episode or season page: the item's info with its buy, rent, play and
 * download buttons and its download state, the season of an episode, the synopsis, the cast and
 * the director. The item, the user's licence and the player button come from the carousel page.
 */
public class MovieDetailFgm extends DetailsFgmHelper implements CarouselFgmHelper.OnGetItemListener,
        CarouselFgmHelper.OnGetUserLicenseListener, CarouselFgmHelper.OnPlayerButtonStateChangedListener {

    /** Sections of MyMovieDetailFgmAdapter. */
    private static final int SECTION_INFO = 0;
    /**
     * These are section ids handed to the adapter; the order in which updateSections adds them
     * fixes the order of the rows, not their numeric values.
     */
    private static final int SECTION_PARENT = 1;
    private static final int SECTION_CAST = 3;
    private static final int SECTION_DIRECTOR = 5;
    private static final int SECTION_SYNOPSIS = 6;

    /**
     * The same list object goes to the adapter and is refilled in place by updateSections, never
     * replaced, so notifyDataSetChanged is enough to show a new set of rows.
     */
    private final List<Integer> mSections = new ArrayList<Integer>();
    /**
     * Null before onCreateView and after onDestroyView; refresh() treats null as "no view" and
     * does nothing, so late carousel callbacks are harmless.
     */
    private MyMovieDetailFgmAdapter mAdapter;

    /**
     * Looks the carousel up in the activity by R.id.carousel_layout on every call; it yields null
     * when the fragment is detached or when another fragment type holds that id, and every caller
     * copes with null.
     */
    private CarouselFgmHelper getCarousel() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        Fragment fgm = activity.getFragmentManager().findFragmentById(R.id.carousel_layout);
        return fgm instanceof CarouselFgmHelper ? (CarouselFgmHelper) fgm : null;
    }

    /**
     * Licence, download and file data exist only on the dual-panel carousel, so for any other
     * carousel those getters return null.
     */
    private DualPanelCarouselFgmHelper getPlayerCarousel() {
        CarouselFgmHelper carousel = getCarousel();
        return carousel instanceof DualPanelCarouselFgmHelper ? (DualPanelCarouselFgmHelper) carousel : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.my_movie_detail_listview, container, false);
        // The listeners are registered before the adapter is built, so an item that arrives later
        // still triggers a refresh.
        CarouselFgmHelper carousel = getCarousel();
        if (carousel != null) {
            carousel.setOnGetItemListener(this);
            carousel.setOnGetUserLicenseListener(this);
            carousel.setOnPlayerButtonStateChangedListener(this);
        }
        // The rows are filled before the adapter is created, so its first draw already matches the
        // item, or shows nothing if the item has not arrived.
        updateSections();
        mAdapter = new MyMovieDetailFgmAdapter(getActivity(), this, mSections, getItem());
        ((HtcListView) root.findViewById(R.id.my_movie_detail)).setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds on every resume to pick up licence or download changes made while the fragment
        // was paused.
        refresh();
    }

    @Override
    public void onDestroyView() {
        CarouselFgmHelper carousel = getCarousel();
        if (carousel != null) {
            carousel.setOnGetUserLicenseListener(null);
            carousel.setOnPlayerButtonStateChangedListener(null);
        }
        // Clearing the adapter makes refresh() return early for any callback that still arrives
        // after the view is gone.
        mAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onGetItemComplete(Item item) {
        // The item, parent, licence and player-button callbacks do the same thing: rebuild the
        // rows from the carousel's current state.
        refresh();
    }

    @Override
    public void onGetParentItemComplete(Item item) {
        refresh();
    }

    @Override
    public void onGetUserLicenseComplete(IUserLicense userLicense) {
        refresh();
    }

    @Override
    public void onPlayerButtonStateChanged() {
        refresh();
    }

    /** Rebinds the sections, and the title bar and share dialog once the item is known. */
    private void refresh() {
        CarouselFgmHelper carousel = getCarousel();
        if (mAdapter == null || carousel == null) {
            return;
        }
        // The sections are rebuilt before notifyDataSetChanged so the adapter never draws a row
        // count from the earlier state.
        updateSections();
        mAdapter.notifyDataSetChanged();
        if (getItem() != null) {
            carousel.initTitleBarBinding(carousel.getItemTitle(), R.string.carousel_tab_name_detail);
            carousel.buildShareDialog();
        }
    }

    /**
     * For an episode carousel whose parent has loaded the rows are INFO, PARENT, SYNOPSIS, CAST,
     * DIRECTOR; for a film, or an episode whose parent is still null, PARENT is left out.
     */
    private void updateSections() {
        CarouselFgmHelper carousel = getCarousel();
        mSections.clear();
        if (getItem() == null) {
            return; // no rows before the item: the info row hides for good what it lacks
        }
        mSections.add(SECTION_INFO);
        if (carousel != null && carousel.isEpisodeCarousel() && carousel.getParentItem() != null) {
            mSections.add(SECTION_PARENT);
        }
        mSections.add(SECTION_SYNOPSIS);
        mSections.add(SECTION_CAST);
        mSections.add(SECTION_DIRECTOR);
    }

    // ---- what the adapter shows ----

    public Item getItem() {
        // The item is not cached; it is read from the carousel each time and is null with no
        // carousel or before it has loaded.
        CarouselFgmHelper carousel = getCarousel();
        return carousel != null ? carousel.getOwnerItem() : null;
    }

    public int getItemId() {
        CarouselFgmHelper carousel = getCarousel();
        // Yields -1 when there is no carousel to ask.
        return carousel != null ? carousel.getOwnerItemID() : -1;
    }

    public Item getParentItem() {
        CarouselFgmHelper carousel = getCarousel();
        return carousel != null ? carousel.getParentItem() : null;
    }

    public IUserLicense getUserLicense() {
        DualPanelCarouselFgmHelper carousel = getPlayerCarousel();
        return carousel != null ? carousel.getUserLicense() : null;
    }

    public QueueItem getDownloadInfo() {
        DualPanelCarouselFgmHelper carousel = getPlayerCarousel();
        return carousel != null ? carousel.getDownloadInfo() : null;
    }

    public File getFile() {
        DualPanelCarouselFgmHelper carousel = getPlayerCarousel();
        return carousel != null ? carousel.getFile() : null;
    }

    public boolean isPreloadFile() {
        // Decided from the current item, which may be null before it loads.
        return PreloadUtils.isPreloadItem(getItem());
    }

    public boolean isSeasonCarousel() {
        CarouselFgmHelper carousel = getCarousel();
        return carousel != null && carousel.isSeasonCarousel();
    }

    public String getCategoryTypeName() {
        Item item = getItem();
        // Null when the item has not arrived yet.
        return item != null ? item.getCategory() : null;
    }

    /**
     * A valid licence the user already has hides both buttons when it is owned, and only the
     * rent button when it is a rental (the video can still be bought).
     */
    public boolean IsShowBuyRentButton(boolean isBuy) {
        // With no licence, or one that is no longer valid, both buttons show; a valid rental shows
        // only buy (isBuy true gives true, false gives false); a valid owned licence hides both.
        IUserLicense license = getUserLicense();
        if (license == null || !license.isValid(getActivity())) {
            return true;
        }
        return isBuy && license.getType() == ILicense.type.rent;
    }

    // ---- what the buttons do ----

    public void buyItem(int viewId) {
        // Buying pays for an own licence; rentItem below pays for a rent licence through the same
        // purchase().
        Item item = getItem();
        purchase(item, item != null ? item.getOwnLicences() : null);
    }

    public void rentItem(int viewId) {
        Item item = getItem();
        purchase(item, item != null ? item.getRentLicences() : null);
    }

    /** Payment of the item's licence (the first one offered of the kind chosen). */
    private void purchase(Item item, List<ILicense> licenses) {
        // Does nothing when the item or an offered licence of that kind is missing, so a tap on a
        // button with nothing to pay for has no effect.
        if (item == null || licenses == null || licenses.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        // Payment.onCreateView reads these three keys back to find the item and the chosen
        // licence.
        bundle.putInt("bundle_key_item_id", item.getId());
        bundle.putInt("bundle_key_selected_license_id", licenses.get(0).getId());
        bundle.putSerializable("KEY_BUNDLE_ITEM", item);
        switchFragment(PaymentAct.class.getName(), bundle, 0);
    }

    public void pauseDownload() {
        // Pausing goes to the carousel, which holds the download state.
        CarouselFgmHelper carousel = getCarousel();
        if (carousel != null) {
            carousel.pauseDownload();
        }
    }

    /** Resumes the item's download, or starts it. */
    public void tryStartDownload() {
        // Both a dual-panel carousel and a loaded item are required; otherwise the tap does
        // nothing.
        DualPanelCarouselFgmHelper carousel = getPlayerCarousel();
        Item item = getItem();
        if (carousel != null && item != null) {
            // The download uses the carousel's user licence id and a cache path built from the
            // item's medium image URI.
            carousel.startGetFile(getItemId(), carousel.getUserLicenseId(), item.getTitle(),
                RemoteImageView.buildCachePath(getActivity(),
                    item.getImageUriByGeometry(Constants.ImageGeometry.MEDIUM.getGeometry())));
        }
    }
}
