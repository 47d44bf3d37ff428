/*
 * Feeds a list of downloaded movies and TV shows to the delete screen, where the user marks which
 * copies to delete. Each entry of mList is a row type, from 0 to 3: 0 is the movies header, 1 a
 * row of movie cells, 2 the TV shows header and 3 a row of TV show cells. getView sends each
 * position to the matching inflate method. Grid rows take their slice of the item lists that
 * setDelMovieItems and setDelTVShowItems store. A cell click toggles the item's selection in the
 * owning fragment and flips the cell between its normal and dimmed delete look.
 */
package com.dalbevio.watch.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcGridView;
import com.htc.widget.HtcListItemSeparator;
import com.dalbevio.engine.datatypes.UserLicensePresentation;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IMutableUserLicensePresentation;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.watch.R;
import com.dalbevio.watch.model.RemoteImageView;
import com.dalbevio.watch.utilities.ItemUtil;
import com.dalbevio.watch.utilities.ItemUtils;
import com.dalbevio.watch.utilities.LayoutUtil;
import com.dalbevio.watch.utilities.PreloadUtils;
import com.dalbevio.watch.view.DelDownloadedCopiesFgm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for {@link DelDownloadedCopiesFgm}
 */
public class DelDownloadedCopiesFgmAdapter extends BaseAdapter {

    /**
     * Image alpha for a cell that is not marked for deletion, fully opaque on the 0–255 scale that
     * setAlpha uses.
     */
    public static final int NO_ALPHA = 255;
    /**
     * Image alpha for a cell marked for deletion, about 40% of full opacity.
     */
    public static final int DELETE_MODE_ALPHA = 102;

    public static final int FULL_ALPHA = 0;

    /**
     * Passed to setBackgroundResource as the resource id of the overlay shown on cells marked for
     * deletion.
     */
    public static final int DELETE_ASSET = 34078963;

    /**
     * Returned by getType for any position outside mList, and it matches no case in getView.
     */
    public static final int ERROR_SECTION = -1;

    private static final int TYPE_SEPARATOR = 0;

    private static final int TYPE_GRIDVIEW = 1;

    /**
     * Two recyclable layouts cover four row types, because getItemViewType folds both header types
     * into 0 and both grid types into 1.
     */
    private static final int mCountsOfViewType = 2;

    private Context mContext = null;

    private LayoutInflater mInflater = null;

    /**
     * One Integer row type (0–3) per list position, so the list's size is the adapter's row count.
     */
    private List<Integer> mList = null;

    private DelDownloadedCopiesFgm mMasterFgm = null;

    /**
     * Items that fill the movie grid rows, read three or five at a time by row index.
     */
    private List<IUserLicensePresentation> mDelMovieItems = null;

    private List<IUserLicensePresentation> mDelTVShowItems = null;

    /**
     * Grid rows and the selection check call mMasterFgm with no null check, so a list that holds
     * grid rows needs this constructor.
     */
    public DelDownloadedCopiesFgmAdapter(Context context, DelDownloadedCopiesFgm masterFgm, List<Integer> list) {
        this(context, list);
        mMasterFgm = masterFgm;
    }

    /**
     * Leaves mMasterFgm null. Without the fragment, isPreloadItem returns false and no preload
     * image paths are added to the item data.
     */
    public DelDownloadedCopiesFgmAdapter(Context context, List<Integer> list) {
        mContext = context;
        mList = list;

        if (mContext != null) {
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

    }

    /**
     * The bounds check makes any position beyond mList, or any negative one, give ERROR_SECTION
     * instead of throwing.
     */
    public int getType(int position) {
        return position >= 0 && mList.size() > position ? mList.get(position) : ERROR_SECTION;
    }

    /**
     * An ERROR_SECTION position falls to the default branch and returns null.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        int type = getType(position);

        switch (type) {
        case TYPE_SEPARATOR:
            v = inflateMoviesSeparator(type, position, convertView, parent);
            break;
        case TYPE_GRIDVIEW:
            v = inflateMoviesGridView(type, position, convertView, parent);
            break;
        // TV show rows reuse the header and grid recycling slots of the movie rows, so a recycled
        // view can come from either section.
        case 2:
            v = inflateTVShowsSeparator(type, position, convertView, parent);
            break;
        case 3:
            v = inflateTVShowsGridView(type, position, convertView, parent);
            break;
        default:
            break;
        }

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        int type = getType(position);

        // Maps row types 0 and 2 to slot 0 (header) and 1 and 3 to slot 1 (grid). This stays
        // inside the count that getViewTypeCount returns.
        switch (type) {
        case TYPE_SEPARATOR:
            return 0;

        case TYPE_GRIDVIEW:
            return 1;

        case 2:
            return 0;

        case 3:
            return 1;

        default:
            break;
        }

        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return mCountsOfViewType;
    }

    /**
     * No row can be selected as a whole. Clicks reach items only through the listeners set on each
     * inner grid.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Returns the row type as an Integer, not a movie or TV show item.
     */
    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // MoviesSeparator
    private View inflateMoviesSeparator(int type, final int groupPosition, View v,
            ViewGroup parent) {
        if (v == null) {
            v = new HtcListItemSeparator(mContext);
        }

        // Text and style are set again on recycled views too, because a recycled header may have
        // been the TV shows header.
        if (v != null) {
            String title = mContext.getResources().getString(R.string.title_my_movies);
            ((HtcListItemSeparator) v).setText(0, title);
            ((HtcListItemSeparator) v).setBackgroundStyle(1);
        }

        return v;
    }

    // TVShowsSeparator
    private View inflateTVShowsSeparator(int type, final int groupPosition, View v,
            ViewGroup parent) {
        if (v == null) {
            v = new HtcListItemSeparator(mContext);
        }

        if (v != null) {
            String title = mContext.getResources().getString(R.string.title_my_tv_shows);
            ((HtcListItemSeparator) v).setText(0, title);
            ((HtcListItemSeparator) v).setBackgroundStyle(1);
        }

        return v;
    }

    // GridView
    private View inflateMoviesGridView(int type, final int groupPosition, View v, ViewGroup parent) {
        GridViewHolder viewHolder = null;
        // Position 0 is the movies header, so the first movie grid row at position 1 becomes row
        // index 0.
        int tarNo = groupPosition - 1;

        if (v == null) {
            // A new view is inflated only when none is passed in. The holder built here is stored
            // as the view's tag at the end of the method, so later recycles can read it back.
            v = (ViewGroup) mInflater.inflate(R.layout.base_gridview, null);

            viewHolder = new GridViewHolder();

            viewHolder.gridView = (HtcGridView) v.findViewById(R.id.grid);

        } else {
            // A recycled view must carry a GridViewHolder tag, which this method or the TV shows
            // version set on it.
            viewHolder = (GridViewHolder) v.getTag();
        }

        // layout for this gridview
        LayoutUtil.GridViewLayoutHandler
                .setGridViewItemLayout(mContext, viewHolder.gridView, tarNo, mMasterFgm.getOrientation());

        // Without movie items, only the layout is set and the grid keeps whatever it showed
        // before.
        if (v != null && mDelMovieItems != null && viewHolder.gridView != null) {

            ArrayList<HashMap<String, Object>> lstMovieItem = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> map = null;
            IMutableUserLicensePresentation lp = null;
            // Cells per row: 3 in portrait, 5 in landscape, and 3 for any other orientation value.
            int ITEMS_PER_ROW = 3;

            if (mMasterFgm.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                ITEMS_PER_ROW = 3;
            } else if (mMasterFgm.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                ITEMS_PER_ROW = 5;
            }

            for (int k = 0; k < ITEMS_PER_ROW; k++) {
                // Example: in landscape, row index 2 covers list indexes 10 to 14. Indexes past
                // the end of the list are skipped, so the last row may hold fewer cells.
                int tPosInList = tarNo * ITEMS_PER_ROW + k;

                if (tPosInList < mDelMovieItems.size() && tPosInList >= 0) {

                    try {
                        lp = (IMutableUserLicensePresentation) mDelMovieItems.get(tPosInList);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        continue;
                    } catch (IndexOutOfBoundsException e1) {
                        e1.printStackTrace();
                        continue;
                    }

                    // Items with no underlying item get no cell, so a row may show fewer cells
                    // than its slice of indexes.
                    if (lp.getItem() != null) {
                        map = getSomeInfoFromIMULP(lp, tPosInList);
                        lstMovieItem.add(map);
                    }
                }

            }

            // Each cell's data map holds the item's absolute list index (KEY_POS_INLIST), not its
            // column in this row.
            LayoutUtil.buildUpGridViewForMyFavoriteListItem(mContext, viewHolder.gridView, lstMovieItem, parent, mMasterFgm.getOrientation());
            // The listener reads each clicked cell's view id as an index into mDelMovieItems.
            viewHolder.gridView.setOnItemClickListener(delMovieItemClickListener);
        }

        if (v != null) {
            // Stores the holder again on every call, both for new and for recycled views.
            v.setTag(viewHolder);
        }

        return v;
    }

    // GridView
    private View inflateTVShowsGridView(int type, final int groupPosition, View v, ViewGroup parent) {
        GridViewHolder viewHolder = null;
        // With no movies, the TV shows header sits at position 0, so the first TV grid row at
        // position 1 becomes row index 0.
        int tarNo = groupPosition - 1;

        if (mDelMovieItems != null && mDelMovieItems.size() > 0) {
            // Skips the movies header, every movie row and the TV shows header. Example: with 2
            // movie rows, the rows are header 0, movies 1–2 and TV header 3, so position 4 becomes
            // 4 - 2 - 2 = 0. The count comes from the fragment and must match the movie rows in
            // mList.
            tarNo = groupPosition - 2 - mMasterFgm.getRowsOfMovieItems();
        }

        if (v == null) {
            v = (ViewGroup) mInflater.inflate(R.layout.base_gridview, null);

            viewHolder = new GridViewHolder();
            viewHolder.gridView = (HtcGridView) v.findViewById(R.id.grid);

        } else {
            viewHolder = (GridViewHolder) v.getTag();
        }

        // layout for this gridview
        LayoutUtil.GridViewLayoutHandler
                .setGridViewItemLayout(mContext, viewHolder.gridView, tarNo, mMasterFgm.getOrientation());

        if (v != null && mDelTVShowItems != null && viewHolder.gridView != null) {

            ArrayList<HashMap<String, Object>> lstTVShowItem = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> map = null;
            IMutableUserLicensePresentation lp = null;
            int ITEMS_PER_ROW = 3;

            if (mMasterFgm.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                ITEMS_PER_ROW = 3;
            } else if (mMasterFgm.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                ITEMS_PER_ROW = 5;
            }

            for (int k = 0; k < ITEMS_PER_ROW; k++) {
                int tPosInList = tarNo * ITEMS_PER_ROW + k;

                if (tPosInList < mDelTVShowItems.size() && tPosInList >= 0) {
                    try {
                        lp = (IMutableUserLicensePresentation) mDelTVShowItems.get(tPosInList);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        continue;
                    } catch (IndexOutOfBoundsException e1) {
                        e1.printStackTrace();
                        continue;
                    }
                    if (lp.getItem() != null) {
                        map = getSomeInfoFromIMULP(lp, tPosInList);
                        lstTVShowItem.add(map);
                    }
                }

            }

            LayoutUtil.buildUpGridViewForMyFavoriteListItem(mContext, viewHolder.gridView, lstTVShowItem, parent, mMasterFgm.getOrientation());
            viewHolder.gridView.setOnItemClickListener(delTVShowItemClickListener);
        }

        if (v != null) {
            v.setTag(viewHolder);
        }

        return v;
    }

    /**
     * Only stores the reference. Grid rows read it when they are next bound.
     */
    public void setDelMovieItems(List<IUserLicensePresentation> ilp) {
        mDelMovieItems = ilp;
    }

    public void setDelTVShowItems(List<IUserLicensePresentation> ilp) {
        mDelTVShowItems = ilp;
    }

    /**
     * Returns false whenever no owning fragment was given, whatever the item is.
     */
    public boolean isPreloadItem(IItem item) {
        boolean bRes = false;

        if (mMasterFgm != null) {
            bRes = PreloadUtils.isPreloadItem(item);
        }

        return bRes;
    }

    /**
     * An item is on the device if it is a preloaded item, or if the file size found for its item
     * and license ids is above zero.
     */
    private boolean isOnTheDevice(IMutableUserLicensePresentation lp) {
        // preloaded items count as on the device without checking the file size
        if ((lp.getItem() != null && isPreloadItem(lp.getItem()))
                || ItemUtil.getFileSize(mContext, lp.getItemId(), lp.getUserLicenseId()) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds one cell's data: "KEY_ITEM_IMG" holds a Bundle of image paths, ids and state flags,
     * and "KEY_ITEM_TXT" holds the display title. The cast to IMutableUserLicensePresentation
     * further down means every item passed here must implement that type.
     */
    private HashMap<String, Object> getSomeInfoFromIMULP(IUserLicensePresentation ulp, int tPosInList) {

        HashMap<String, Object> map = new HashMap<String, Object>();
        Bundle imgbundle = new Bundle();

        // Preload cover and thumbnail paths are added only when an owning fragment exists.
        if (mMasterFgm != null) {
            imgbundle.putString("KEY_PRELOAD_COVER", PreloadUtils.getPreloadItemCoverPath(ulp.getItem()));
            imgbundle.putString("KEY_PRELOAD_THUMBNAIL", PreloadUtils.getPreloadItemThumbnailPath(ulp
                    .getItem()));
        }

        imgbundle
                .putString("KEY_ULP_THUMBNAIL", ItemUtils.getOwnerItemThumbnailPath(mContext, ulp.getItem()));

        // The compound id combines the item id and the user license id. isSelectedToDeleted
        // matches on the same compound id.
        imgbundle.putLong("KEY_COMPOUND_ID",
                MiscUtils.getCompoundID(ulp.getItemId(), ulp.getUserLicenseId()));
        imgbundle.putInt("KEY_ITEM_ID", ulp.getItemId());
        imgbundle
                .putBoolean("KEY_ITEM_ISONDEVICE", isOnTheDevice((IMutableUserLicensePresentation) ulp));
        imgbundle.putInt("KEY_POS_INLIST", tPosInList);
        imgbundle.putBoolean("KEY_ITEM_ISTODELETE", isSelectedToDeleted(ulp));

        map.put("KEY_ITEM_IMG", imgbundle);

        // A null title becomes the empty string, and any other title is trimmed.
        String title = ulp.getTitle() == null ? "" : ulp.getTitle().trim();

        // Preloaded items show the fragment's normalized title instead of their license title.
        if (isPreloadItem(ulp.getItem()) && mMasterFgm != null) {
            title = DelDownloadedCopiesFgm.normalizePreloadItemsTitle(ulp.getItem());
        }

        map.put("KEY_ITEM_TXT", title);
        return map;
    }

    /**
     * Every item reaching here is cast to UserLicensePresentation, so each must be that class. A
     * marker ETAG counts as selected only while the fragment's matching flag, for added TV shows
     * or added movies, is on.
     */
    private boolean isSelectedToDeleted(IUserLicensePresentation ulp) {

        if (mMasterFgm.getDelAdditionalTv()
                && ((UserLicensePresentation) ulp).getETAG() != null
                && ((UserLicensePresentation) ulp).getETAG().equals(
                        "DEL_ADD_TV_SHOW")) {
            return true;
        }

        if (mMasterFgm.getDelAdditionalMovie()
                && ((UserLicensePresentation) ulp).getETAG() != null
                && ((UserLicensePresentation) ulp).getETAG().equals(
                        "DEL_ADD_MOVIE")) {
            return true;
        }

        // generate key
        Long compoundID = MiscUtils.getCompoundID(ulp.getItemId(), ulp.getUserLicenseId());
        String title = ulp.getTitle();

        // Otherwise an item is selected only if a selected item has the same compound id and the
        // same title. The loop reads the fragment's selection list on every call.
        List<IUserLicensePresentation> tSelectedULPs = mMasterFgm.getSelectedDeleteItems();
        for (IUserLicensePresentation eachSelectedULP : tSelectedULPs) {
            Long cmpid = MiscUtils.getCompoundID(eachSelectedULP.getItemId(),
                    eachSelectedULP.getUserLicenseId());
            if (cmpid.equals(compoundID) && eachSelectedULP.getTitle().equals(title)) {
                return true;
            }
        }

        return false;
    }

    // Listener for grid-view item clicking in the selected movie item
    private HtcAdapterView.OnItemClickListener delMovieItemClickListener = new HtcAdapterView.OnItemClickListener() {

        // Finds the item by the clicked cell's view id, not by position, so the cell's id must
        // equal its index in mDelMovieItems. checkDelItems then toggles that item in the
        // fragment's delete selection.
        @Override
        public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id) {

            // toggle the item's delete selection
            IUserLicensePresentation ulp = mDelMovieItems.get(view.getId());
            if (mMasterFgm != null) {

                mMasterFgm.checkDelItems(ulp);
            }

            RemoteImageView img = null;
            ImageView linearImgView = null, iv = null;
            TextView text = null;
            int index = 1; // index for getDrawable in TransitionDrawable

            img = (RemoteImageView) view.findViewById(R.id.image);
            linearImgView = (ImageView) view.findViewById(R.id.deleteview);
            iv = (ImageView) view.findViewById(R.id.image_background);
            text = (TextView) view.findViewById(R.id.title);

            // A cell still showing a TransitionDrawable gets a plain bitmap made from its layer at
            // index 1.
            if (img.getDrawable() != null && img.getDrawable() instanceof TransitionDrawable) {
                TransitionDrawable drawable = (TransitionDrawable) img.getDrawable();
                Bitmap bitmap = RemoteImageView.drawableToBitmap(drawable.getDrawable(index));

                img.setImageBitmap(bitmap);
            }

            // The default cover is loaded on every click but is used only when a cell is unmarked
            // and has no background.
            LayerDrawable ld = (LayerDrawable) mContext.getResources().getDrawable(
                    R.drawable.gridview_item_default_cover);

            // The overlay's visibility decides the toggle direction. A shown overlay means the
            // cell was marked, so it is unmarked and made fully opaque again.
            if (linearImgView != null && linearImgView.isShown()) {
                if (linearImgView != null) linearImgView.setVisibility(View.GONE);
                if (img != null) img.setAlpha(DelDownloadedCopiesFgmAdapter.NO_ALPHA);
                if (img.getBackground() == null) {
                    img.setBackgroundDrawable(ld);
                }
            } else {
                // Marks the cell: shows the overlay with the delete asset and dims the image to
                // DELETE_MODE_ALPHA.
                if (linearImgView != null) linearImgView.setVisibility(View.VISIBLE);
                if (linearImgView != null) {
                    linearImgView.setBackgroundResource(DELETE_ASSET);
                }
                if (img != null) img.setAlpha(DELETE_MODE_ALPHA);
                String title = mContext.getString(R.string.additional_videos);
                // The background is removed unless the cell's title equals the additional videos
                // string. Cells with that title keep their background while marked.
                if (!title.equals(text.getText()) && img.getBackground() != null) {
                    img.setBackgroundDrawable(null);
                }
            }

        }
    };

    // Listener for grid-view item clicking in the selected TV Show item
    private HtcAdapterView.OnItemClickListener delTVShowItemClickListener = new HtcAdapterView.OnItemClickListener() {

        // Same toggle as the movie listener, but the cell's view id indexes mDelTVShowItems.
        @Override
        public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id) {

            // toggle the item's delete selection
            IUserLicensePresentation ulp = mDelTVShowItems.get(view.getId());
            if (mMasterFgm != null) {

                mMasterFgm.checkDelItems(ulp);
            }

            RemoteImageView img = null;
            ImageView linearImgView = null, iv = null;
            TextView text = null;
            int index = 1; // index for getDrawable in TransitionDrawable

            img = (RemoteImageView) view.findViewById(R.id.image);
            linearImgView = (ImageView) view.findViewById(R.id.deleteview);
            iv = (ImageView) view.findViewById(R.id.image_background);
            text = (TextView) view.findViewById(R.id.title);

            if (img.getDrawable() != null && img.getDrawable() instanceof TransitionDrawable) {
                TransitionDrawable drawable = (TransitionDrawable) img.getDrawable();
                Bitmap bitmap = RemoteImageView.drawableToBitmap(drawable.getDrawable(index));

                img.setImageBitmap(bitmap);
            }

            LayerDrawable ld = (LayerDrawable) mContext.getResources().getDrawable(
                    R.drawable.gridview_item_default_cover);

            if (linearImgView != null && linearImgView.isShown()) {
                if (linearImgView != null) linearImgView.setVisibility(View.GONE);
                if (img != null) img.setAlpha(DelDownloadedCopiesFgmAdapter.NO_ALPHA);
                if (img.getBackground() == null) {
                    img.setBackgroundDrawable(ld);
                }
            } else {
                if (linearImgView != null) linearImgView.setVisibility(View.VISIBLE);
                if (linearImgView != null) {
                    linearImgView.setBackgroundResource(DELETE_ASSET);
                }
                if (img != null) img.setAlpha(DELETE_MODE_ALPHA);
                String title = mContext.getString(R.string.additional_videos);
                if (!title.equals(text.getText()) && img.getBackground() != null) {
                    img.setBackgroundDrawable(null);
                }
            }

        }
    };

    /**
     * Stored as the grid row's view tag so recycled rows reuse the inner grid without looking it
     * up again.
     */
    private class GridViewHolder {
        private HtcGridView gridView = null;
    }

    private class HeaderViewHolder {
        private TextView titleView = null;
    }
}
