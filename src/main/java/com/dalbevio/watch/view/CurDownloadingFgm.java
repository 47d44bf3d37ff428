/*
 * Lists the licensed items whose downloads are still in progress. Two things must arrive before
 * anything is shown: the licence presentations, fetched on every resume, and the connection to the
 * download-manager service. updateList waits for both, so whichever arrives last triggers the
 * first real build. After that, each queue event posts to notifyDataHasChangedHandler so the list
 * is refreshed. The row button either pauses a download or restarts it through DownloadUtil. The
 * connection is opened in onCreate and closed in onDestroy.
 */
package com.dalbevio.watch.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.widget.HtcListView;
import com.dalbevio.dlmgr.DownloadManagerClient;
import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.engine.interfaces.datatypes.IMutableUserLicensePresentation;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.watch.R;
import com.dalbevio.watch.adapters.CurDownloadingFgmAdapter;
import com.dalbevio.watch.model.MediaStoreFgmHelper;
import com.dalbevio.watch.utilities.DownloadUtil;
import com.dalbevio.watch.utilities.QueueItemWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The current downloads (CurDownloadingAct): the user's licensed items that have an unfinished
 * entry in the download manager's queue, with their progress. A row's button pauses a running
 * download and resumes a paused or queued one. The list follows the download manager's events.
 */
public class CurDownloadingFgm extends MediaStoreFgmHelper {

	private HtcListView mListView = null;
	private TextView mEmptyText = null;
	private CurDownloadingFgmAdapter mAdapter = null;
	/** The user's licence presentations, null until they are loaded. */
	private List<IUserLicensePresentation> mUlps = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadManager = new DownloadManagerClient();
		// The connection is asynchronous. Until onServiceConnected sets mDownloadManagerConnected,
		// updateList does nothing.
		mDownloadManager.connect(mContext, mDmConnCallback, mDmServiceCallbacks, "com.dalbevio.dlmgr.iface.IDownload",
				mActivity.getPackageName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivity.setTitle(R.string.title_currently_downloading);
		View root = inflater.inflate(R.layout.base_listview, container, false);
		mListView = (HtcListView) root.findViewById(R.id.listView);
		mEmptyText = (TextView) root.findViewById(R.id.emptyText);
		mEmptyText.setText(R.string.library_no_videos);
		mAdapter = new CurDownloadingFgmAdapter(mContext, this, new ArrayList<IUserLicensePresentation>());
		mAdapter.setDownloadButtonOnClickListener(mDownloadButtonOnClickListener);
		mListView.setAdapter(mAdapter);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The licences are fetched again on each resume, so items licensed while the page was away
		// show up. The result arrives in extendGetUserLicensePresentationsTaskComplete.
		fetchUserLicensePresentations(false);
	}

	@Override
	public void onDestroy() {
		// The flag is cleared together with the disconnect, so a late refresh cannot query a
		// closed client.
		mDownloadManager.dissconnect(mContext);
		mDownloadManagerConnected = false;
		super.onDestroy();
	}

	@Override
	protected void extendGetUserLicensePresentationsTaskComplete(ITaskResultSummary iTaskResultSummary) {
		mUlps = (List<IUserLicensePresentation>) iTaskResultSummary.getContent();
		updateList();
	}

	@Override
	protected void extendUpdateUi() {
		// This rebuilds from the licences already loaded, without fetching them again.
		updateList();
	}

	/** Shows the presentations whose download is in the queue, with its state; the empty text when none is. */
	private void updateList() {
		// All three must be ready: the view created, the licences loaded and the service
		// connected. Until then the call returns early.
		if (mAdapter == null || mUlps == null || !mDownloadManagerConnected) {
			return;
		}
		// A new list is built on every call, so entries that have finished or been cancelled drop
		// out.
		ArrayList<IUserLicensePresentation> downloading = new ArrayList<IUserLicensePresentation>();
		addQueued(mUlps, downloading);
		mAdapter.setCurDownloadings(downloading);
		mAdapter.notifyDataSetChanged();
		mEmptyText.setVisibility(downloading.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Walks the tree depth first. Each node is checked on its own, and then its children are
	 * visited whether or not the node itself was added. So with a parent and two episodes, any
	 * subset of the three may be listed.
	 */
	private void addQueued(List<IUserLicensePresentation> ulps, ArrayList<IUserLicensePresentation> downloading) {
		for (IUserLicensePresentation ulp : ulps) {
			if (ulp.getItem() != null && ulp.getUserLicense() != null) {
				// The queue is keyed by the compound of item ID and licence ID.
				QueueItem qi = mDownloadManager.getQueueItem(MiscUtils.getCompoundID(ulp.getItemId(), ulp.getUserLicenseId()));
				// Only unfinished entries count: any state other than FINISHED or CANCELED, such
				// as paused or queued, is listed.
				if (qi != null && qi.getState() != QueueItem.State.FINISHED && qi.getState() != QueueItem.State.CANCELED) {
					((IMutableUserLicensePresentation) ulp).setDownloadInfo(new QueueItemWrapper(qi));
					downloading.add(ulp);
				}
			}
			if (ulp.getChildren() != null) {
				addQueued(ulp.getChildren(), downloading);
			}
		}
	}

	private View.OnClickListener mDownloadButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IUserLicensePresentation ulp = (IUserLicensePresentation) v.getTag();
			// A row without a tag, or a click while the service is disconnected, is ignored.
			if (ulp == null || !mDownloadManager.isConnected()) {
				return;
			}
			long compoundId = MiscUtils.getCompoundID(ulp.getItemId(), ulp.getUserLicenseId());
			QueueItem qi = mDownloadManager.getQueueItem(compoundId);
			// Only a running download is paused. A paused or queued entry, or one that is missing,
			// goes through DownloadUtil's network and storage checks before it is started again.
			if (qi != null && qi.getState() == QueueItem.State.DOWNLOADING) {
				mDownloadManager.pauseDownload(compoundId);
			} else {
				// a queued entry is started again after the network and storage checks
				DownloadUtil.tryStartDownload(ulp, mProcResultListener, mNetworkAgent, mStorageAgent, mDownloadManager,
						mActivity);
			}
			// The list is rebuilt at once so the button reflects the new state.
			updateList();
		}
	};

	private DownloadUtil.ProcResultListener mProcResultListener = new DownloadUtil.ProcResultListener() {
		@Override
		public void onGetFile(int itemID, int userLicenseID, Integer fileID) {
			// only items with a queue entry are listed here, and those are resumed from it
		}

		@Override
		public void onError(DownloadUtil.ErrCode code) {
			showDownloadError(code);
		}

		@Override
		public void onShowVZWDownloadDlg(DownloadUtil.ProcessDecisionListener aListner, QueueItem qi, int itemID,
				int userLicenseID, DownloadUtil.ProcResultListener listener) {
			// the 4G question belongs to the carrier builds (DownloadUtil asks it only there)
		}

		@Override
		public void onLaunchWIFISetting() {
			// This opens the system Wi-Fi settings when DownloadUtil asks for them.
			startActivity(new Intent("android.settings.WIFI_SETTINGS"));
		}
	};

	private DownloadManagerClient.ConnCallback mDmConnCallback = new DownloadManagerClient.ConnCallback() {
		@Override
		public void onServiceConnected() {
			mDownloadManagerConnected = true;
			// The first refresh after connecting may be the one that finally builds the list, if
			// the licences arrived earlier.
			notifyDataHasChangedHandler.sendEmptyMessage(0);
		}
	};

	/** Every change of the queue refreshes the list on the main thread. */
	private DownloadManagerClient.ServiceCallbacks mDmServiceCallbacks = new DownloadManagerClient.ServiceCallbacks() {
		public void onEvent(int EventType) {
		}

		public void downloadHasFinished(long itemID) {
			notifyDataHasChangedHandler.sendEmptyMessage(0);
		}

		public void fileWasDeleted(long itemID) {
			notifyDataHasChangedHandler.sendEmptyMessage(0);
		}

		public void onDownloadFinish(long itemID) {
		}

		public void onError(String errmsg, long itemID) {
			notifyDataHasChangedHandler.sendEmptyMessage(0);
		}

		public void updateUi() {
			notifyDataHasChangedHandler.sendEmptyMessage(0);
		}

		public void updateUserLicenses() {
		}

		public void onProgress(long itemID, long datasetVolume, long downloadedDataVolume) {
			// Every progress report posts a refresh, so the progress bars move while a download
			// runs.
			notifyDataHasChangedHandler.sendEmptyMessage(0);
		}
	};
}
