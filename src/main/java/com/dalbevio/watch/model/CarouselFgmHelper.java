/*
 * Base fragment for carousel detail pages. It loads an item's parent and the signed-in user's
 * licence presentations through the gateway and hands each result to an overridable hook; every
 * task id is kept so onDestroy can cancel it. Results first pass an attached check, and most also
 * pass a failure check that raises the no-network or message dialog, before a hook runs. Dialogs
 * are built lazily by id, cached in one map and dismissed on destroy. The options menu supplies
 * TV, output, close and share items whose visibility is refreshed on every prepare. A TV display
 * helper connected in onCreate forwards TV and dongle events to further hooks.
 */
package com.dalbevio.watch.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.app.HtcProgressDialog;
import com.htc.fragment.widget.CarouselFragment;
import com.htc.widget.ActionBarContainer;
import com.htc.widget.ActionBarExt;
import com.htc.widget.ActionBarText;
import com.htc.widget.HtcAlertDialog;
import com.dalbevio.dlmgr.DownloadManagerClient;
import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.interfaces.datatypes.IFile;
import com.dalbevio.engine.interfaces.datatypes.IUserLicense;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.configuration.AccountPreferenceUtils;
import com.dalbevio.gateway.interfaces.IGateway;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.sdjcore.observer.StorageAgent;
import com.dalbevio.sdjcore.utils.UUID;
import com.dalbevio.watch.R;
import com.dalbevio.watch.utilities.CommonUtils;
import com.dalbevio.watch.utilities.ConfigKey;
import com.dalbevio.watch.utilities.ItemUtil;
import com.dalbevio.watch.utilities.TVDisplayHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the carousel (detail) pages: the item shown, its parent and the user's licence for it,
 * the gateway calls that load them, the page's dialogs (0 message, 1 no network, 1000 loading),
 * the title bar, the TV/output/close/share header buttons of carousel_menu and the TV output
 * events. Subclasses fill in the hooks.
 */
public class CarouselFgmHelper extends CarouselFragment {
    private static final String LOG_TAG = "CarouselFgmHelper";
    protected static final boolean DEBUG = false;

    /**
     * Keys of mDialogs. showMyDialog builds each dialog through createDialog the first time it is
     * asked for and reuses it afterwards; other ids show nothing.
     */
    public static final int DIALOG_MESSAGE = 0;
    public static final int DIALOG_NO_NETWORK = 1;
    public static final int DIALOG_LOADING = 1000;

    /** Told when the carousel's item, and its parent, have been loaded. */
    public interface OnGetItemListener {
        void onGetItemComplete(Item item);

        void onGetParentItemComplete(Item item);
    }

    /** Told when the user's licence for the item has been loaded. */
    public interface OnGetUserLicenseListener {
        void onGetUserLicenseComplete(IUserLicense userLicense);
    }

    /** Told when the player button (play, download or none) changes. */
    public interface OnPlayerButtonStateChangedListener {
        void onPlayerButtonStateChanged();
    }

    protected Context mContext;
    protected Activity mActivity;
    /** The activity's content view, holding carousel_layout, video_layout and dummy_view. */
    protected View mRoot;
    protected Bundle mBundle;
    protected Item mItem;
    /**
     * Stays -1 until a subclass sets it. findUlp matches licence presentations against it when
     * their result arrives, and isItemChanged compares with it.
     */
    protected int mItemID = -1;
    protected Item mParentItem;
    protected boolean mIsGetParentFail = false;
    /**
     * Paired with mItemID to build the compound download id in pauseDownload.
     */
    protected int mUserLicenseId = -1;
    protected IUserLicense mUserLicense;
    protected IUserLicensePresentation mCurrentUlp;
    protected boolean mIsFinishCheckUserLicense = false;
    protected boolean mDownloadManagerConnected = false;
    protected OnGetItemListener mOnGetItemListener;
    protected OnGetUserLicenseListener mOnGetUserLicenseListener;
    protected OnPlayerButtonStateChangedListener mPlayerButtonStateChangedListener;
    protected ConfigKey mConfigKey;
    protected String mTitle;
    protected String mCurrTabTag;
    protected View mOverlayView;
    protected ActionBarExt m_ActionBarExt;
    protected ActionBarText mHeaderBarText;
    protected MenuItem mHeaderBarButtonTV;
    protected MenuItem mHeaderBarButtonOutput;
    protected MenuItem mHeaderBarButtonClose;
    protected NetworkAgent mNetworkAgent;
    protected StorageAgent mStorageAgent;
    protected DownloadManagerClient mDownloadManager;

    /**
     * Every task started through addTaskId lands here so onDestroy can ask the gateway to cancel
     * it. Ids are never removed when a task ends, so the list grows for the fragment's life.
     */
    private final List<UUID> mTaskIds = new ArrayList<UUID>();
    /**
     * One dialog per id, built lazily and kept until onDestroy dismisses them and clears the map.
     */
    private final Map<Integer, Dialog> mDialogs = new HashMap<Integer, Dialog>();
    /**
     * Read by showMyDialog on every show of DIALOG_MESSAGE, so a cached dialog always gets the
     * latest text set by customizeErrorDialog.
     */
    private String mErrorMessage;
    /**
     * Null until buildShareDialog succeeds; onPrepareOptionsMenu shows the share item only when it
     * is set.
     */
    private Dialog mShareDialog;
    private TVDisplayHelper mTVDisplayHelper;

    /** Results of getItemForId go to getItemForIdTaskComplete. */
    protected final UICallbackBuilder.UICallback uiCarouselCallback = new UICallbackBuilder()
        .withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
            @Override
            public void dispatch(ITaskResultSummary result) {
                // isAttached is checked first, so a result arriving after detach raises no dialog.
                // A failed result shows its dialog through handleTaskResult and never reaches the
                // hook.
                if (!isAttached() || !handleTaskResult(result)) {
                    return;
                }
                getItemForIdTaskComplete(result);
            }
        })
        .build();

    /** Results of getParentItemForItemId go to getParentItemByItemIdTaskComplete. */
    private final UICallbackBuilder.UICallback mParentItemCallback = new UICallbackBuilder()
        .withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
            @Override
            public void dispatch(ITaskResultSummary result) {
                // There is no failure check here: the hook receives every result, including a null
                // or failed one, and must handle failure itself.
                if (isAttached()) {
                    getParentItemByItemIdTaskComplete(result);
                }
            }
        })
        .build();

    /** The user's licence presentations; the one of this item goes to the licence hook. */
    private final UICallbackBuilder.UICallback mUlpCallback = new UICallbackBuilder()
        .withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
            @Override
            public void dispatch(ITaskResultSummary result) {
                if (!isAttached()) {
                    return;
                }
                // A failure, content that is not a List, or a list without this item all end with
                // a null presentation. The hook is still called, so a subclass always hears back
                // once the task answers.
                IUserLicensePresentation ulp = null;
                if (handleTaskResult(result) && result.getContent() instanceof List) {
                    // Matched against mItemID as it is when the result arrives, not as it was when
                    // the request was made.
                    ulp = findUlp((List<?>) result.getContent(), mItemID);
                }
                extendGetUserLicensePresentationsTaskComplete(ulp, true);
            }
        })
        .build();

    public void setOnGetItemListener(OnGetItemListener listener) {
        mOnGetItemListener = listener;
    }

    public void setOnGetUserLicenseListener(OnGetUserLicenseListener listener) {
        mOnGetUserLicenseListener = listener;
    }

    public void setOnPlayerButtonStateChangedListener(OnPlayerButtonStateChangedListener listener) {
        mPlayerButtonStateChangedListener = listener;
    }

    // ---- hooks for subclasses ----

    protected void getItemForIdTaskComplete(ITaskResultSummary taskResultSummary) {
    }

    /**
     * Gets the raw result, failed or null included; the default does nothing.
     */
    protected void getParentItemByItemIdTaskComplete(ITaskResultSummary taskResultSummary) {
    }

    /**
     * Every call in this class passes true for shouldInvokeCallback.
     */
    protected void extendGetUserLicensePresentationsTaskComplete(IUserLicensePresentation ulp, boolean shouldInvokeCallback) {
    }

    protected void extendGetFileTaskComplete(IFile file) {
    }

    /**
     * These three run on every onPrepareOptionsMenu and by default hide their button, so a
     * subclass overrides one to show it.
     */
    protected void initControllerButton() {
        showHeaderBarImageButton(mHeaderBarButtonClose, false);
    }

    protected void initOutputButton() {
        showHeaderBarImageButton(mHeaderBarButtonOutput, false);
    }

    protected void initTVButton() {
        showHeaderBarImageButton(mHeaderBarButtonTV, false);
    }

    /**
     * The six TV hooks from here to onNoReadyDongle are called from the TVDisplayHelper built in
     * onCreate and do nothing by default.
     */
    protected void onNoTVToPlay() {
    }

    protected void onTVReadyToPlay() {
    }

    protected void onTVOn() {
    }

    protected void onTVOff() {
    }

    protected void onReadyDongleFound() {
    }

    protected void onNoReadyDongle() {
    }

    /**
     * The three menu hooks are called from onOptionsItemSelected for the TV, close and output
     * items.
     */
    protected void onMenuTVOnOff() {
    }

    protected void onMenuClose() {
    }

    public void onMenuOutput() {
    }

    public boolean isSeasonCarousel() {
        return false;
    }

    public boolean isEpisodeCarousel() {
        return false;
    }

    // ---- the item ----

    public Item getOwnerItem() {
        return mItem;
    }

    public int getOwnerItemID() {
        return mItemID;
    }

    public Item getParentItem() {
        return mParentItem;
    }

    public boolean isGetParentFail() {
        return mIsGetParentFail;
    }

    /** Whether the carousel now shows another item than the one with this id. */
    public boolean isItemChanged(int itemId) {
        // Example: with mItemID 42, isItemChanged(42) is false and isItemChanged(7) is true.
        // Before any item is set, mItemID is -1, so any real id counts as changed.
        return mItemID != itemId;
    }

    public String getItemTitle() {
        // Before the item has loaded, the title given to initTitleBarBinding is returned
        // unchanged.
        return mItem != null ? normalizePreloadItemsTitle(mItem.getTitle()) : mTitle;
    }

    public int getUserLicenseId() {
        return mUserLicenseId;
    }

    public String getVerifyUserID() {
        // May be null or empty. fetchUserLicensePresentations treats both as no signed-in user,
        // while getFile passes the value on as it is.
        return AccountPreferenceUtils.getUserId(mContext);
    }

    /** The item's title as shown (a preloaded file's title is made readable). */
    public String normalizePreloadItemsTitle(String title) {
        // Only a title equal to the item's own title is replaced; any other string, or any title
        // while mItem is null, comes back unchanged.
        if (mItem != null && title != null && title.equals(mItem.getTitle())) {
            return MediaStoreFgmHelper.normalizePreloadItemsTitle(mItem);
        }
        return title;
    }

    // ---- gateway ----

    protected IGateway getGatewayProxy(Context context) {
        return ItemUtil.getGatewayProxy(context);
    }

    protected StorageAgent getStorageAgent() {
        return mStorageAgent;
    }

    protected void addTaskId(UUID taskId) {
        // A null id, from a call that started no task, is dropped, so onDestroy never cancels
        // null.
        if (taskId != null) {
            mTaskIds.add(taskId);
        }
    }

    protected void prepareParentItem(int itemId) {
        try {
            // Any exception, including one from a null gateway proxy, is only logged; no task
            // starts and the parent hook is never called for this request.
            addTaskId(getGatewayProxy(mContext).getContentGateway().getParentItemForItemId(itemId, mParentItemCallback, mContext));
        } catch (Exception e) {
            CommonUtils.Log.d(LOG_TAG, "failed to prepareParentItem:" + itemId, e);
        }
    }

    /** Without a signed-in user there are no licences: the hook hears of none at once. */
    protected void fetchUserLicensePresentations(boolean checkCacheOnly) {
        String userId = getVerifyUserID();
        // Example: with no stored user id, the hook gets (null, true) at once and no gateway call
        // is made.
        if (userId == null || userId.isEmpty()) {
            extendGetUserLicensePresentationsTaskComplete(null, true);
            return;
        }
        try {
            // The third argument is passed as null; the result comes back through mUlpCallback.
            addTaskId(getGatewayProxy(mContext).getUserDataGateway()
                .getUserLicensePresentations(userId, checkCacheOnly, null, mUlpCallback, mContext));
        } catch (Exception e) {
            CommonUtils.Log.d(LOG_TAG, "failed to fetchUserLicensePresentations", e);
            // A failure to start the task also reports no presentation, so every call ends in
            // exactly one hook call unless a started task never answers.
            extendGetUserLicensePresentationsTaskComplete(null, true);
        }
    }

    protected void getFile(int itemId, int userLicenseId, Integer fileId, UICallbackBuilder.UICallback callback) {
        try {
            // The caller's callback gets the result directly, without the attached and failure
            // checks the other callbacks apply; a failure to start is only logged.
            addTaskId(getGatewayProxy(mContext).getUserDataGateway()
                .getFile(getVerifyUserID(), itemId, userLicenseId, fileId, callback, mContext));
        } catch (Exception e) {
            CommonUtils.Log.d(LOG_TAG, "failed to getFile:" + itemId, e);
        }
    }

    /** Pauses the download of the item under the user's licence. */
    public void pauseDownload() {
        // Nothing happens unless the download manager exists and is connected. The id is built
        // from the current mItemID and mUserLicenseId, so both must already be set.
        if (mDownloadManager != null && mDownloadManager.isConnected()) {
            mDownloadManager.pauseDownload(MiscUtils.getCompoundID(mItemID, mUserLicenseId));
        }
    }

    /** The presentation of the item, among the list and the episodes of the seasons in it. */
    private static IUserLicensePresentation findUlp(List<?> ulps, int itemId) {
        // Depth-first: each entry is tested before its children. Example: for [A(10) with children
        // B(11), C(12)] and itemId 12, A fails, the search enters A's children, B fails, and C
        // matches and is returned. Entries that are not presentations are skipped; no match gives
        // null.
        for (Object o : ulps) {
            if (o instanceof IUserLicensePresentation) {
                IUserLicensePresentation ulp = (IUserLicensePresentation) o;
                if (ulp.getItemId() == itemId) {
                    return ulp;
                }
                if (ulp.getChildren() != null) {
                    IUserLicensePresentation child = findUlp(ulp.getChildren(), itemId);
                    if (child != null) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /** True for a result to use; a failed one shows the no-network or the message dialog. */
    private boolean handleTaskResult(ITaskResultSummary result) {
        // A null result counts as failed, with a null TaskResult.
        Constants.TaskResult taskResult = result != null ? result.getTaskResult() : null;
        if (taskResult == Constants.TaskResult.NO_ERROR) {
            return true;
        }
        CommonUtils.Log.d(LOG_TAG, "task failed: " + taskResult);
        // Only no-network and the two timeouts show a dialog; any other failure is only logged and
        // still returns false.
        if (taskResult == Constants.TaskResult.NO_NETWORK_CONNECTION) {
            showMyDialog(DIALOG_NO_NETWORK);
        } else if (taskResult == Constants.TaskResult.CONNECTION_TIMEOUT || taskResult == Constants.TaskResult.TASK_TIMEOUT) {
            customizeErrorDialog(getString(R.string.dialog_network_timeout));
        }
        return false;
    }

    // ---- life cycle ----

    protected boolean isAttached() {
        // True between the fragment being added and removed; the callbacks use it to drop results
        // that arrive after the page is gone.
        return isAdded();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The context is the activity itself, so dialogs built from it belong to that window; the
        // agents get the application context instead.
        mContext = activity;
        mRoot = activity.findViewById(android.R.id.content);
        mNetworkAgent = NetworkAgent.getAgent(activity.getApplicationContext());
        mStorageAgent = StorageAgent.getAgent(activity.getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu is never called and the header buttons
        // stay null.
        setHasOptionsMenu(true);
        // mContext is already set, since onAttach runs before onCreate. The connect here is
        // matched by the disconnect in onDestroy.
        mTVDisplayHelper = new TVDisplayHelper(mContext) {
            @Override
            protected void onNoTVToPlay() {
                CarouselFgmHelper.this.onNoTVToPlay();
            }

            @Override
            protected void onTVReadyToPlay() {
                CarouselFgmHelper.this.onTVReadyToPlay();
            }

            @Override
            protected void onTVOn() {
                CarouselFgmHelper.this.onTVOn();
            }

            @Override
            protected void onTVOff() {
                CarouselFgmHelper.this.onTVOff();
            }

            @Override
            protected void onReadyDongleFound() {
                CarouselFgmHelper.this.onReadyDongleFound();
            }

            @Override
            protected void onNoReadyDongle() {
                CarouselFgmHelper.this.onNoReadyDongle();
            }
        };
        mTVDisplayHelper.connect();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("carousel_tab", mCurrTabTag);
        outState.putString("title", mTitle);
    }

    @Override
    public void onDestroy() {
        mTVDisplayHelper.disconnect();
        IGateway gateway = getGatewayProxy(mContext);
        // With no gateway the tasks are not cancelled, but the list is cleared anyway.
        for (UUID taskId : mTaskIds) {
            if (gateway != null) {
                gateway.cancelTask(taskId);
            }
        }
        mTaskIds.clear();
        // Every cached dialog was built on the activity's window, and none is reused after this.
        for (Dialog dialog : mDialogs.values()) {
            dialog.dismiss();
        }
        mDialogs.clear();
        super.onDestroy();
    }

    // ---- title bar and header buttons ----

    /** The action bar shows the title bar (title and tab name) in its custom container. */
    protected void setupActionBar() {
        Activity activity = getActivity();
        // Without an activity or an action bar, the title bar is not built and mHeaderBarText
        // keeps its old value.
        if (activity == null || activity.getActionBar() == null) {
            return;
        }
        m_ActionBarExt = new ActionBarExt(activity, activity.getActionBar());
        ActionBarContainer container = m_ActionBarExt.getCustomContainer();
        // On a repeated call the old title view is removed first, so the container does not
        // collect copies.
        if (mHeaderBarText != null) {
            container.removeView(mHeaderBarText);
        }
        mHeaderBarText = new ActionBarText(activity);
        container.addCenterView(mHeaderBarText);
        container.setBackUpEnabled(true);
        container.setBackUpOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up acts as the back key, so the activity's own back handling decides what
                // happens.
                getActivity().onBackPressed();
            }
        });
        m_ActionBarExt.switchContainer();
        // A title stored by an earlier initTitleBarBinding, before the bar existed, is shown now.
        if (mTitle != null) {
            mHeaderBarText.setPrimaryText(normalizePreloadItemsTitle(mTitle));
        }
    }

    /** The title bar shows the item's title over the name of the tab in front. */
    public void initTitleBarBinding(String title, int labelResId) {
        // The title and tab name are stored even when the bar is not built yet, so setupActionBar
        // can show the title later. A null title keeps the primary text already shown, though
        // mTitle becomes null.
        mTitle = title;
        mCurrTabTag = getString(labelResId);
        if (mHeaderBarText != null) {
            if (title != null) {
                mHeaderBarText.setPrimaryVisibility(View.VISIBLE);
                mHeaderBarText.setPrimaryText(normalizePreloadItemsTitle(title));
            }
            mHeaderBarText.setSecondaryVisibility(View.VISIBLE);
            mHeaderBarText.setSecondaryText(mCurrTabTag);
        }
    }

    public void showHeaderBarImageButton(MenuItem button, boolean visible) {
        if (button != null) {
            button.setVisible(visible);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.carousel_menu, menu);
        // Keeping these items lets the init hooks and subclasses change their visibility later.
        mHeaderBarButtonTV = menu.findItem(R.id.menu_tvbutton);
        mHeaderBarButtonOutput = menu.findItem(R.id.menu_output);
        mHeaderBarButtonClose = menu.findItem(R.id.menu_close);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // mHeaderBarButtonTV is non-null only after onCreateOptionsMenu, so the init hooks run
        // only once the items exist. They run again on every prepare, for example after
        // invalidateOptionsMenu.
        if (mHeaderBarButtonTV != null) {
            initTVButton();
            initOutputButton();
            initControllerButton();
        }
        MenuItem share = menu.findItem(R.id.menu_share);
        if (share != null) {
            share.setVisible(mShareDialog != null);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for an item handled here. Share without a built dialog, and every other
        // item, go to the superclass.
        int id = item.getItemId();
        if (id == R.id.menu_tvbutton) {
            onMenuTVOnOff();
        } else if (id == R.id.menu_output) {
            onMenuOutput();
        } else if (id == R.id.menu_close) {
            onMenuClose();
        } else if (id == R.id.menu_share && mShareDialog != null) {
            mShareDialog.show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The share dialog: the apps that can send text, each sending a line about the item's title.
     * It is offered in the menu once built.
     */
    public void buildShareDialog() {
        // Without the activity or the loaded item no dialog is built, and the share item stays
        // hidden.
        if (mActivity == null || mItem == null) {
            return;
        }
        // The same intent is used to find the apps and, copied for each choice, to launch one, so
        // the list only holds apps that accept it.
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, getItemTitle());
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.dv_share_text, getItemTitle()));
        final PackageManager pm = mActivity.getPackageManager();
        final List<ResolveInfo> apps = pm.queryIntentActivities(send, 0);

        ListView list = new ListView(mActivity);
        list.setAdapter(new ArrayAdapter<ResolveInfo>(mActivity, R.layout.share_row, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is reused when the list hands one back; otherwise it is inflated from
                // share_row.
                View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.share_row, parent, false);
                ResolveInfo app = getItem(position);
                ((ImageView) row.findViewById(R.id.share_icon)).setImageDrawable(app.loadIcon(pm));
                ((TextView) row.findViewById(R.id.share_label)).setText(app.loadLabel(pm));
                return row;
            }
        });
        final Dialog dialog = new HtcAlertDialog.Builder(mActivity)
            .setTitle(R.string.dv_share_title)
            .setView(list)
            .create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds this same list, so the position maps straight to the app
                // tapped; the copy of send is aimed at that app's activity.
                ResolveInfo app = apps.get(position);
                dialog.dismiss();
                startActivity(new Intent(send).setClassName(app.activityInfo.packageName, app.activityInfo.name));
            }
        });
        mShareDialog = dialog;
        // Rebuilds the menu so onPrepareOptionsMenu runs again and shows the share item.
        mActivity.invalidateOptionsMenu();
    }

    // ---- dialogs ----

    protected void showMyDialog(int id) {
        // No dialog is shown once the activity is gone or finishing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        Dialog dialog = mDialogs.get(id);
        if (dialog == null) {
            dialog = createDialog(id);
            // An id that createDialog does not know gives null, and nothing is cached or shown.
            if (dialog == null) {
                return;
            }
            mDialogs.put(id, dialog);
        }
        // The cached message dialog keeps its first text, so the current mErrorMessage is set
        // again on every show.
        if (id == DIALOG_MESSAGE) {
            ((HtcAlertDialog) dialog).setMessage(mErrorMessage);
        }
        // Asking to show it again while it is open does nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    protected void dismissMyDialog(int id) {
        // The dialog stays in mDialogs, so the next showMyDialog reuses it.
        Dialog dialog = mDialogs.get(id);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Shows the message dialog with this text. */
    protected void customizeErrorDialog(String message) {
        mErrorMessage = message;
        showMyDialog(DIALOG_MESSAGE);
    }

    private Dialog createDialog(int id) {
        switch (id) {
            case DIALOG_MESSAGE:
                // OK dismisses it; back, menu, search and media-close key presses are swallowed by
                // the key listener.
                return new HtcAlertDialog.Builder(mActivity)
                    .setTitle(R.string.error)
                    .setMessage(mErrorMessage)
                    .setPositiveButton(R.string.ok, new DismissMessageDialogListener(this))
                    .setOnKeyListener(new KeySwallowingDialogListener(this))
                    .create();
            case DIALOG_NO_NETWORK:
                // Not cancelable: Settings opens the Wi-Fi settings, Cancel only dismisses, and
                // back, menu, search or media-close presses finish the whole activity.
                return new HtcAlertDialog.Builder(mActivity)
                    .setTitle(R.string.error_no_network_title)
                    .setMessage(R.string.dialog_no_network)
                    .setCancelable(false)
                    .setPositiveButton(R.string.setting_button_label, new OpenWifiSettingsListener(this))
                    .setNegativeButton(android.R.string.cancel, new DismissNoNetworkDialogListener(this))
                    .setOnKeyListener(new NoNetworkDialogKeyListener(this))
                    .create();
            case DIALOG_LOADING:
                // Not cancelable and its keys are swallowed, so it is meant to be closed through
                // dismissMyDialog(DIALOG_LOADING).
                HtcProgressDialog loading = new HtcProgressDialog(mActivity);
                loading.setIndeterminate(true);
                loading.setCancelable(false);
                loading.setMessage(getString(R.string.default_please_wait));
                loading.setOnKeyListener(new KeySwallowingDialogListener(this));
                return loading;
            default:
                CommonUtils.Log.w(LOG_TAG, "no dialog " + id);
                return null;
        }
    }

    /**
     * The dialog listeners are static classes that reach the fragment only through the helper
     * reference they are given.
     */
    private static class DismissMessageDialogListener implements android.content.DialogInterface.OnClickListener {

        final CarouselFgmHelper helper;

        DismissMessageDialogListener(CarouselFgmHelper carouselHelper) {
            helper = carouselHelper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            helper.dismissMyDialog(DIALOG_MESSAGE);
        }

    }

    private static class KeySwallowingDialogListener implements android.content.DialogInterface.OnKeyListener {

        final CarouselFgmHelper helper;

        KeySwallowingDialogListener(CarouselFgmHelper carouselHelper) {
            helper = carouselHelper;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the key, so the dialog does not react to it. The action must
            // be ACTION_DOWN or the value 128; other keys return false and get default handling.
            if ((event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == 128) &&
                    (keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
                return true;
            } else {
                return false;
            }
        }

    }

    private static class OpenWifiSettingsListener implements android.content.DialogInterface.OnClickListener {

        final CarouselFgmHelper helper;

        OpenWifiSettingsListener(CarouselFgmHelper carouselHelper) {
            helper = carouselHelper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before leaving for settings, so it is not still open on
            // return.
            helper.dismissMyDialog(DIALOG_NO_NETWORK);

            try {
                // If no activity handles the Wi-Fi settings action, starting it throws, and the
                // exception is only printed.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                if (intent != null) {
                    helper.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private static class DismissNoNetworkDialogListener implements android.content.DialogInterface.OnClickListener {

        final CarouselFgmHelper helper;

        DismissNoNetworkDialogListener(CarouselFgmHelper carouselHelper) {
            helper = carouselHelper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            helper.dismissMyDialog(DIALOG_NO_NETWORK);
        }

    }

    private static class NoNetworkDialogKeyListener implements android.content.DialogInterface.OnKeyListener {

        final CarouselFgmHelper helper;

        NoNetworkDialogKeyListener(CarouselFgmHelper carouselHelper) {
            helper = carouselHelper;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == 128) &&
                    (keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
                // Unlike KeySwallowingDialogListener, these keys finish the whole activity rather
                // than being ignored.
                helper.getActivity().finish();
                return true;
            } else {
                return false;
            }
        }

    }
}
