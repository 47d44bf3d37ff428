/*
 * Binds a list of in-progress downloads to list rows, one row per user license presentation. Each
 * row view is inflated or reused with a holder, then filled with the item's image and title. The
 * size of the partial file on disk is written back into the presentation object, and a state
 * label, a percentage and a size text are derived from it. Rows whose file already reaches the
 * full size hide the progress bar and button; other rows wire the button to the listener given
 * through setDownloadButtonOnClickListener, with tags the listener can read.
 */
package com.dalbevio.watch.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.htc.util.skin.HtcSkinUtil;
import com.htc.widget.HtcRimImageButton;
import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.engine.interfaces.datatypes.IMutableItem;
import com.dalbevio.engine.interfaces.datatypes.IMutableUserLicensePresentation;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.watch.R;
import com.dalbevio.watch.model.RemoteImageView;
import com.dalbevio.watch.utilities.DownloadUtil;
import com.dalbevio.watch.utilities.IQueueItemWrapper;
import com.dalbevio.watch.view.CurDownloadingFgm;

import java.io.File;
import java.util.ArrayList;

public class CurDownloadingFgmAdapter extends BaseAdapter {
	private static final String TAG = CurDownloadingFgmAdapter.class.getSimpleName();
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private CurDownloadingFgm mMasterFgm =  null;
	private ArrayList<IUserLicensePresentation> mDownloadingItems = null;
	private View.OnClickListener mDownloadButtonOnClickListener = null;
	/**
	 * Background drawable id resolved once in the constructor and applied to every newly inflated
	 * row.
	 */
	private int  mItemBKGid = 0;
	/**
	 * Caches the child views of one row so a reused row skips the findViewById lookups; it is
	 * stored as the row's plain tag.
	 */
	private class ItemViewHolder {
		RemoteImageView imageView = null;
		TextView titleView = null;
		TextView downloadStatus = null;
		TextView bufferText = null;
		HtcRimImageButton downloadButton = null;
		ProgressBar progressBar = null;
	}

	/**
	 * The list is kept by reference, so later changes to it show up in getCount and getView
	 * without a setter call.
	 */
	public CurDownloadingFgmAdapter(Context context, ArrayList<IUserLicensePresentation> _listItems )
	{
		this.mMasterFgm = null;
		this.mDownloadingItems = null;
		this.mDownloadButtonOnClickListener = null;
		this.mItemBKGid = 0;
		mContext = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mDownloadingItems = _listItems;
		// Resolves the skin's list item background by name, with the given number used as the
		// fallback resource id.
		this.mItemBKGid = HtcSkinUtil.getDrawableResIdentifier(mContext, "common_list_item_background", 34078779);	
	}
	
	/**
	 * Used when the adapter belongs to a fragment; the two-argument form leaves the fragment
	 * reference null.
	 */
	public CurDownloadingFgmAdapter(Context context, CurDownloadingFgm masterFgm, ArrayList<IUserLicensePresentation> _listItems )
	{
		this(context, _listItems);
		this.mMasterFgm = masterFgm;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return inflateDownloadingItemView(position, convertView, parent);
	}

	@Override
	public int getCount() {
		return mDownloadingItems == null ? 0 : mDownloadingItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mDownloadingItems == null ? null : mDownloadingItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * ArrayList.clone is a shallow copy: later adds or removes on the caller's list no longer
	 * affect the adapter, but the presentation objects are still shared.
	 */
	public void setCurDownloadings(ArrayList<IUserLicensePresentation> curDownloadingItems) {
		this.mDownloadingItems = (ArrayList<IUserLicensePresentation>) curDownloadingItems.clone();
	}
	
	public void setDownloadButtonOnClickListener(View.OnClickListener downloadButtonOnClickListener) {
		this.mDownloadButtonOnClickListener = downloadButtonOnClickListener;
	}

	private View inflateDownloadingItemView(int position,
			View convertView, ViewGroup parent) {
		ItemViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.downloading_item, null);

			holder = new ItemViewHolder();

			holder.imageView = (RemoteImageView) convertView.findViewById(R.id.remote_image);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);          
			holder.downloadStatus = (TextView) convertView.findViewById(R.id.download_status);
			holder.bufferText = (TextView) convertView.findViewById(R.id.buffer_text);
			holder.downloadButton = (HtcRimImageButton) convertView.findViewById(R.id.download_button);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);

			if(null != convertView) {
				convertView.setBackgroundResource(mItemBKGid);
			}
		} else {
			// Reused rows already carry the holder set at the end of the previous getView call for
			// that view.
			holder = (ItemViewHolder) convertView.getTag();
		}
		if(null != convertView && null != mDownloadingItems && position < mDownloadingItems.size() ) {
			final IUserLicensePresentation ulp = mDownloadingItems.get(position);

			String imageUrl = ulp.getItem().getImageUriByGeometry(Constants.ImageGeometry.MEDIUM.getGeometry());
			holder.imageView.setURI(imageUrl, 34078959, 0.5f);
			holder.imageView.loadImage();
			// The compound id tag lets code that only holds the image view find the row's item and
			// license pair.
			holder.imageView.setTag(R.string.KEY_COMPOUND_ID, MiscUtils.getCompoundID(ulp.getItemId(), ulp.getUserLicenseId()));
			holder.imageView.setTag(ulp.getItemId());
			String strTitle = "";
			if(null != ulp.getTitle()) {
				strTitle = ulp.getTitle().trim();
			} else {
				Log.e(TAG, " ulp.getTitle() is null");
			}
			holder.titleView.setText(strTitle);
			// Reset first, because a reused row may still show the progress of another item.
			holder.progressBar.setProgress(0);

			if(null != ulp.getUserLicense()) {
				convertView.setId(ulp.getItem().getId());
				
				long maxFileSize = ulp.getCurrentFileSize();
				maxFileSize = ulp.getItem().getFileSize();
				long currSize = 0;
				boolean isFinish = false;
				String stateStr = "";
				// The bytes already on disk are the source of truth; the stored current size is
				// overwritten with the file length, or 0 when there is no file.
				File file = MiscUtils.getFile(mContext, ulp.getItemId(), ulp.getUserLicenseId(), Configuration.getConfiguration(mContext));
				if(null != file && file.exists()) {
					currSize = file.length();
					((IMutableUserLicensePresentation) ulp).setCurrentFileSize(currSize);
				}
				else {
					((IMutableUserLicensePresentation) ulp).setCurrentFileSize(0);
				}
				if(null != ulp.getDownloadInfo() 
						&& ulp.getDownloadInfo() instanceof IQueueItemWrapper) {
					if (QueueItem.State.DOWNLOADING == ((IQueueItemWrapper)ulp.getDownloadInfo())
							.getState())
						stateStr = mContext.getResources().getString(R.string.download_state_downloading);
					else if (QueueItem.State.SUSPENDED == ((IQueueItemWrapper)ulp.getDownloadInfo())
							.getState())
						stateStr = mContext.getResources().getString(R.string.download_state_suspended);
					else if (QueueItem.State.FINISHED == ((IQueueItemWrapper)ulp.getDownloadInfo())
							.getState()) {
						// A FINISHED state leaves stateStr empty, so the row shows no state label.
						com.dalbevio.sdjcore.Log.w(this, "inflateDownloadingItemView - Abnormal - download state is FINISHED!");
					}
					else {
						stateStr = mContext.getResources().getString(R.string.download_state_queued);
					}
				} else {
					// Without queue info the row is labelled suspended, since a partial file may
					// still exist.
					stateStr = mContext.getResources().getString(R.string.download_state_suspended);
					com.dalbevio.sdjcore.Log.w(this, "inflateDownloadingItemView - invalid download info, the item might be downloaded partially");
				}
				if(0 < currSize) {
					// Only reached when a partial file exists, so file is non-null here. A result
					// of -1 means no size could be read; the stored item size is then left
					// unchanged and used as the total.
					maxFileSize = com.dalbevio.sdjcore.MiscUtils.getMaxFileSize(file.toString());
					if( -1 != maxFileSize) {
						((IMutableItem)ulp.getItem()).setFileSize(maxFileSize);
					} else {
						maxFileSize = ulp.getItem().getFileSize();
					}

					// Example: a file of 700 MB on disk with a reported total of 700 MB marks the
					// row finished.
					if( maxFileSize <= currSize)
					{
						isFinish = true;
					} else {
						isFinish = false;
						
					}
				}
				if(!isFinish) {
					// Example: 512 MiB of 1536 MiB gives 33.33, shown as 33. When the total is 0
					// and nothing is on disk, 0.0 / 0.0 is NaN, and the int cast gives 0.
					double progress = ((double)currSize / (double)maxFileSize) * 100.0d;
					holder.progressBar.setProgress((int)progress);
					
					double currSizeMB = (double)currSize / 1024d / 1024d;
					double maxSizeMB = 0d;
					if(0 < maxFileSize) {
						 maxSizeMB = ((double)maxFileSize / 1024d / 1024d);
					}
					String strBufferText = "";
					// Switches units at 1024 MB. Example: 512 MiB of 1536 MiB prints "512.00 MB /
					// 1.50 GB".
					if(1024 < maxSizeMB) {
						if(1024 < currSizeMB) {
							strBufferText = String.format("%.2f GB / %.2f GB", currSizeMB / 1024d, maxSizeMB / 1024d );
						} else {
							strBufferText = String.format("%.2f MB / %.2f GB", currSizeMB, maxSizeMB / 1024d );
						}
					} else {
						strBufferText = String.format("%.2f MB / %.2f MB", currSizeMB, maxSizeMB );
					}
					holder.downloadStatus.setText(stateStr);
					holder.bufferText.setText(strBufferText.trim());
				}
				
				// && binds tighter than ||, so the bar hides when nothing is on disk and there is
				// no queue info, or when the download is finished.
				if (0 == currSize && null == ulp.getDownloadInfo() || isFinish) {
					holder.progressBar.setVisibility(View.GONE);
				} else {
					holder.progressBar.setVisibility(View.VISIBLE);
				}
				if(!isFinish) {
					// The listener receives the clicked button, so the compound id and the
					// presentation object are attached as tags for it to read.
					holder.downloadButton.setTag(R.string.KEY_COMPOUND_ID, MiscUtils.getCompoundID(ulp.getItemId(), ulp.getUserLicenseId()));
					holder.downloadButton.setTag(ulp);
					holder.downloadButton.setOnClickListener(mDownloadButtonOnClickListener);
					if (!ulp.getUserLicense().isValid(mContext)) {
						holder.downloadButton.setVisibility(View.GONE);
					}
					else if (null != ulp) {
						holder.downloadButton.setFocusable(false);
						holder.downloadButton.setVisibility(View.VISIBLE);
						DownloadUtil.setDownloadButtonImage(ulp.getDownloadInfo(),holder.downloadButton);
					}
					holder.downloadButton.setVisibility(View.VISIBLE);
				} else {
					holder.downloadButton.setVisibility(View.GONE);
				}
				// These keyed tags sit beside the holder tag set below, letting other code
				// identify the row from its view alone.
				convertView.setTag(R.string.KEY_COMPOUND_ID, MiscUtils.getCompoundID(ulp.getItemId(), ulp.getUserLicenseId()));
				convertView.setTag(R.string.KEY_ITEM_ID, ulp.getItem().getId());
				convertView.setTag(R.string.KEY_ITEM_VIDEO_TYPE, ulp.getItem().getVideoType());
			} else {
				// no user license: no view is returned for this row
				convertView.setId(position);
				convertView = null;
				return convertView;
			}
		}
		// Stores the holder so the else branch above can recover it when this view is reused.
		convertView.setTag(holder);
		return convertView;
	}
}
