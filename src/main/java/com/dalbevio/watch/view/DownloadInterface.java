/*
 * Shows the result of a completed purchase and then starts the item's download. onCreateView reads
 * the item, license and transaction arguments, builds the list with the item view as its header,
 * and requests the item by id. The engine reports back through the extend* callbacks inherited
 * from LibraryFgmHelper. A successful progress result passes the item to applyItemDetails, which
 * fills the header, builds the payment rows and footers, sets the adapter and calls
 * DownloadUtil.tryStartDownload. A later file result hands the file to DownloadUtil.startDownload,
 * and failure callbacks replace the loading dialog with an error or confirmation dialog.
 */
package com.dalbevio.watch.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.htcjavaflag.HtcBuildFlag;
import com.htc.util.skin.HtcSkinUtil;
import com.htc.widget.ActionBarText;
import com.htc.widget.HtcFooterButton;
import com.htc.widget.HtcListView;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.datatypes.IFile;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.ITransaction;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;
import com.dalbevio.watch.account.AccountListItem;
import com.dalbevio.watch.activity.CurDownloadingAct;
import com.dalbevio.watch.adapters.DlAdapter;
import com.dalbevio.watch.model.LibraryFgmHelper;
import com.dalbevio.watch.model.RemoteImageView;
import com.dalbevio.watch.utilities.DeviceUtil;
import com.dalbevio.watch.utilities.DownloadUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Displays the payment confirmation of an item together with its transaction
 * summary, and starts the item's download unless the current network type does
 * not allow downloading.
 */
public class DownloadInterface extends LibraryFgmHelper {
	private static final String TAG = DownloadInterface.class.getSimpleName();
	/**
	 * Item id read from the arguments; -1, which is also the default when the key is absent, means
	 * onCreateView sends no item request.
	 */
	private int mItemId = -1;
	/**
	 * License whose description is shown under the item title in applyItemDetails.
	 */
	private int mSelectedLicenseID;
	/**
	 * Combined with mItemId into mCompoundId and passed to tryStartDownload.
	 */
	private int mUserLicenseID;
	private String[] mAuthInfo = null;
	/**
	 * Set only by applyItemDetails; while it is null, extendGetFileTaskComplete skips the
	 * download.
	 */
	private IItem mItem;
	/**
	 * Read again from the "transaction" argument each time applyItemDetails runs.
	 */
	private ITransaction mTransaction;

	private HtcListView mHtcListView;
	private DlAdapter mEditWindowAdapter;
	private View mItemView;
	private HtcFooterButton mFooterLeftButton = null;
	private HtcFooterButton mFooterRightButton = null;

	private View mRoot = null;
	private ActionBarText m_ActionBartxt = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * Provide hook for {@link LibraryFgmHelper}'s UI callback.
	 */
	@Override
	protected void extendPreExecuteCallbackEvent(Constants.ServiceCallType serviceCallType) {
		// The loading dialog is shown only while the fragment is attached, since a detached
		// fragment has no UI to update.
		if (isAttached()) {
			setDefaultLoadingDialogText();
			showMyDialog(4);
		}
	}

	@Override
	protected void extendProgressExecuteCallbackEvent(
			ITaskResultSummary progresResult) {
		if (isAttached()) {
			// Only a NO_ERROR result whose content is an IItem is handled; any other progress
			// result leaves the loading dialog up and the task id set.
			if (progresResult != null
					&& progresResult.getTaskResult() == Constants.TaskResult.NO_ERROR
					&& progresResult.getContent() instanceof IItem) {
				applyItemDetails((IItem) progresResult.getContent());
				dismissMyDialog(4);
				mCurrentTaskUUID = null;
			}
		} else {
			Log.i(
					this,
					"withOnProgressCallbackEvent:dispatch => Fragment is detached, Stop calling further engine/UI API.");
		}

	}

	@Override
	protected void extendGetFileTaskComplete(ITaskResultSummary resultSummary) {
		// Only a NO_ERROR result carrying an IFile is handled; for any other result nothing
		// happens and the loading dialog is not dismissed here.
		if (resultSummary != null
				&& resultSummary.getTaskResult() == Constants.TaskResult.NO_ERROR
				&& resultSummary.getContent() instanceof IFile) {
			IFile iFile = (IFile) resultSummary.getContent();
			
			if (mItem != null) {
				// The toast needs an attached fragment, but the download below starts even when
				// the fragment is detached.
				if (isAttached()) {
					Toast.makeText(mContext, getString(R.string.download_added_msg),
							Toast.LENGTH_LONG).show();
				}
				
				// Passes the file together with the current mCurrentUlp, the compound id built in
				// onCreateView and the cache path of the item's medium-size image.
				DownloadUtil.startDownload(mDownloadManager, mContext, mItem,
						mCurrentUlp, iFile, mCompoundId,
						RemoteImageView.buildCachePath(mContext, mItem
								.getImageUriByGeometry(Constants.ImageGeometry.MEDIUM
										.getGeometry())), mProcResultListener);

			}
			
			dismissMyDialog(4);
		}
	}

	@Override
	protected void extendTasksCancelledError(ITaskResultSummary resultSummary) {
		// Replaces the loading dialog with the generic error dialog; unlike the timeout path, the
		// task id is left unchanged.
		setDefaultErrorDialogText();
		dismissMyDialog(4);
		showMyDialog(2);
		
	}

	@Override
	protected void extendTasksTimeoutError(ITaskResultSummary resultSummary) {
		Log.d(this, "downloadInterfaceCallback TASK_TIMEOUT");

		dismissMyDialog(4);
		// The task id is cleared before the timeout dialog is shown.
		mCurrentTaskUUID = null;
		showMyDialog(28);
		
	}

	@Override
	protected void extendAuthLoginConfirmTaskFailed(
			ITaskResultSummary resultSummary) {
		// A null summary does nothing. NO_ACCOUNT and NEED_LOGIN are only logged, INVALID_TOKEN
		// opens the confirmation screen with false, NEED_CONFIRMATION and NEED_ITOKEN open it with
		// true, and any other result goes to the unknown-error path.
		if (resultSummary != null
				&& resultSummary.getTaskResult() == Constants.TaskResult.NO_ACCOUNT) {
			Log.d(this, "paymentCallback NO_ACCOUNT");
		} else if (resultSummary != null
				&& resultSummary.getTaskResult() == Constants.TaskResult.INVALID_TOKEN) {
			Log.d(this, "downloadInterfaceCallback INVALID_TOKEN");
			showConfirmationScreen(false);
		} else if (resultSummary != null
				&& resultSummary.getTaskResult() == Constants.TaskResult.NEED_LOGIN) {
			Log.d(this, "downloadInterfaceCallback NEED_LOGIN");
		} else if (resultSummary != null
				&& resultSummary.getTaskResult() == Constants.TaskResult.NEED_CONFIRMATION) {
			Log.d(this, "downloadInterfaceCallback NEED_CONFIRMATION");
			showConfirmationScreen(true);
		} else if (resultSummary != null
				&& resultSummary.getTaskResult() == Constants.TaskResult.NEED_ITOKEN) {
			Log.d(this, "downloadInterfaceCallback NEED_ITOKEN");
			showConfirmationScreen(true);
		} else if (resultSummary != null) {
			extendTasksFailedViaUnknownError(resultSummary);
		}
	}

	@Override
	protected void extendNoNetworkConnectionError(ITaskResultSummary resultSummary) {
		Log.d(this, "downloadInterfaceCallback NO_NETWORK_CONNECTION");

		dismissMyDialog(4);
		showMyDialog(3);
	}

	
	@Override
	protected void extendTasksFailedViaUnknownError(ITaskResultSummary resultSummary) {
		Log.d(this, "downloadInterfaceCallback Unknown Error");

		dismissMyDialog(4);
		// The dialog shows the engine's message text for the failed task.
		showErrorDialog(resultSummary.getMessageText());
	}

	/**
	 * Bind the given {@link IItem}'s details and the transaction summary to the
	 * UI, then try to start the download.
	 * 
	 * @param pItem
	 *            An {@link IItem} object which contains details about the Item.
	 */
	private void applyItemDetails(IItem pItem) {
		// Stored first so extendGetFileTaskComplete can start the download for this item.
		mItem = pItem;
		/* Display the details of the purchased item */
		TextView itemTitle = (TextView) mItemView
				.findViewById(R.id.item_title);
		TextView itemLicense = (TextView) mItemView
				.findViewById(R.id.item_license);
		RemoteImageView cover = (RemoteImageView) mItemView
				.findViewById(R.id.item_thumbnail);

		ArrayList<AccountListItem> data = new ArrayList<AccountListItem>();

		// Each view lookup is null-checked, so a layout that lacks one of these views simply skips
		// it.
		if (cover != null) {
			/* Pass image URI to imageView */
			cover.setURI(
					pItem.getImageUriByGeometry(Constants.ImageGeometry.MEDIUM
							.getGeometry()), 34078959,
					0.5F);
			// Fire image loading request
			cover.loadImage();
		}
		if (itemTitle != null) {
			itemTitle.setVisibility(View.VISIBLE);
			itemTitle.setText(pItem.getTitle());
		}
		if (itemLicense != null) {
			itemLicense.setVisibility(View.VISIBLE);
			itemLicense.setText(pItem.getLicenseById(mSelectedLicenseID).getDescription());
		}

		Bundle bd = getArguments();
		// getArguments() must be non-null and must hold a serialized ITransaction under
		// "transaction", because both are used without checks.
		mTransaction = (ITransaction) bd.getSerializable("transaction");
		StringBuffer paymentMethodStringBuffer = null;
		// Amounts above 0.001 count as paid, and amounts at or below it count as zero. The card
		// text is used only when last digits exist and nothing went to carrier billing. Voucher
		// and carrier labels are then joined with " / ". For example, digits 1234, a voucher
		// amount of 2.00 and a carrier amount of 0 give the card-ending text, " 1234 / " and then
		// the voucher text.
		if (mTransaction.getLastDigits() != null
				&& mTransaction.getLastDigits().length() > 0
				&& mTransaction.getCarrierAmount() <= 0.001) {
			paymentMethodStringBuffer = new StringBuffer(getString(R.string.transaction_card_ending) + " " + mTransaction.getLastDigits());
		}

		if (mTransaction.getVoucherAmount() > 0.001) {
			if (paymentMethodStringBuffer == null) {
				paymentMethodStringBuffer = new StringBuffer(getString(R.string.transaction_voucher));

			} else {
				paymentMethodStringBuffer.append(" / ").append(getString(R.string.transaction_voucher));
			}

		}
		if (mTransaction.getCarrierAmount() > 0.001) {
			if (paymentMethodStringBuffer == null) {
				paymentMethodStringBuffer=new StringBuffer(DeviceUtil.getCarrierBillingStr(mContext));

			}else{
				paymentMethodStringBuffer.append(" / ").append(DeviceUtil.getCarrierBillingStr(mContext));
			}
		}
		// The payment-method row is left out when no method applied, for example when there are no
		// last digits and the voucher and carrier amounts are both zero.
		if (paymentMethodStringBuffer != null) {
			data.add(new AccountListItem(
					getString(R.string.transaction_card),
					paymentMethodStringBuffer.toString(), false));
		}
		data.add(new AccountListItem(getString(R.string.transaction_status),
				mTransaction.getStatus(), false));
		// The currency string is used as the format pattern, and the amount, already rounded to
		// two decimals, is its argument. For a pattern "$%s" and a net amount of 4.5, the row
		// reads "$4.50".
		String currencyTemp = mTransaction.getCurrency();
		if (currencyTemp == null) {
			currencyTemp = "";
		}
		// Subtotal and tax rows appear only when the territory equals Locale.US.getCountry(), that
		// is "US"; every territory gets the total row.
		if (mTransaction.getTerritory() != null
				&& mTransaction.getTerritory().equals(Locale.US.getCountry())) {
			data.add(new AccountListItem(
					getString(R.string.transaction_subtotal), String.format(
							currencyTemp,
							String.format("%.2f", mTransaction.getNetAmount())),
					false));
			data.add(new AccountListItem(getString(R.string.transaction_tax),
					String.format(currencyTemp,
							String.format("%.2f", mTransaction.getTaxAmount())),
					false));
		}
		data.add(new AccountListItem(getString(R.string.transaction_total),
				String.format(currencyTemp,
						String.format("%.2f", mTransaction.getGrossAmount())),
				false));

		// Footer views are added here, before setAdapter below, and the item header was added in
		// onCreateView before any adapter was set.
		if (mTransaction.getCredidCardAmount() > 0.001) {
			View dl = getActivity().getLayoutInflater().inflate(
					R.layout.dl_item2, null);
			TextView l2 = (TextView) dl.findViewById(R.id.dlText);
			l2.setText(R.string.payment_successful_by);

			View itemLayout = dl.findViewById(R.id.addressContainer);
			if (itemLayout != null) {

				int resid = HtcSkinUtil.getDrawableResIdentifier(mContext,
						"common_list_item_background", 34078779);

				itemLayout.setBackgroundResource(resid);

			}
			mHtcListView.addFooterView(dl);

		}
		// At most one tax note footer is added. The donate flag wins over the
		// invoice-with-business flag, which wins over the invoice-without-business flag, and each
		// flag matches only the value "1", ignoring case.
		if (bd.getString("additional_data[twtax][twtax_donategenesis]") != null
				&& bd.getString("additional_data[twtax][twtax_donategenesis]")
						.equalsIgnoreCase("1")) {
			View dl = getActivity().getLayoutInflater().inflate(
					R.layout.dl_item2, null);
			TextView l2 = (TextView) dl.findViewById(R.id.dlText);
			l2.setText(R.string.twtax_donate_string_at_payment_success);

			View itemLayout = dl.findViewById(R.id.addressContainer);
			if (itemLayout != null) {

				int resid = HtcSkinUtil.getDrawableResIdentifier(mContext,
						"common_list_item_background", 34078779);

				itemLayout.setBackgroundResource(resid);

			}
			mHtcListView.addFooterView(dl);

		} else if (bd
				.getString("additional_data[twtax][twtax_invoicewithbusiness]") != null
				&& bd.getString(
						"additional_data[twtax][twtax_invoicewithbusiness]")
						.equalsIgnoreCase("1")) {
			View dl = getActivity().getLayoutInflater().inflate(
					R.layout.dl_item2, null);
			TextView l2 = (TextView) dl.findViewById(R.id.dlText);
			l2.setText(R.string.twtax_with_ubn_string_at_payment_success);

			View itemLayout = dl.findViewById(R.id.addressContainer);
			if (itemLayout != null) {

				int resid = HtcSkinUtil.getDrawableResIdentifier(mContext,
						"common_list_item_background", 34078779);

				itemLayout.setBackgroundResource(resid);

			}
			mHtcListView.addFooterView(dl);

		} else if (bd
				.getString("additional_data[twtax][twtax_invoicewithoutbusiness]") != null
				&& bd.getString(
						"additional_data[twtax][twtax_invoicewithoutbusiness]")
						.equalsIgnoreCase("1")) {
			View dl = getActivity().getLayoutInflater().inflate(
					R.layout.dl_item2, null);
			TextView l2 = (TextView) dl.findViewById(R.id.dlText);
			l2.setText(R.string.twtax_without_ubn_string_at_payment_success);

			View itemLayout = dl.findViewById(R.id.addressContainer);
			if (itemLayout != null) {

				int resid = HtcSkinUtil.getDrawableResIdentifier(mContext,
						"common_list_item_background", 34078779);

				itemLayout.setBackgroundResource(resid);

			}
			mHtcListView.addFooterView(dl);

		}

		mEditWindowAdapter = new DlAdapter(mContext, R.layout.dl_item, false,
				data);

		mHtcListView.setAdapter(mEditWindowAdapter);

		// Listeners are attached only when both footer buttons were found. Both buttons finish the
		// activity, and the right one also switches to the current-downloads screen.
		if (mFooterLeftButton != null && mFooterRightButton != null) {
			mFooterLeftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					getActivity().finish();
				}
			});

			mFooterRightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().finish();
					switchFragment(CurDownloadingAct.class.getName(),
							new Bundle(), 0);
				}
			});
		}

		// Download automatically unless the connected network type is not allowed (project flag 168 is exempt)
		if ((!mNetworkAgent.isConnected() || mNetworkAgent
				.canDownloadNetwork())
				|| 168 == HtcBuildFlag.Htc_PROJECT_flag) {
			// Because only a connected network of a disallowed type reaches the else branch, the
			// download is also attempted when no network is connected at all.
			DownloadUtil.tryStartDownload(mItemId, mUserLicenseID,
					mProcResultListener, mNetworkAgent, mStorageAgent,
					mDownloadManager,mActivity);
		} else {
			Log.w(TAG,
					"If network type is not allowed type like 3G and it is not Verizon case, we should not try to download automatically");
		}

	}

	/**
	 * Enables landscape on the action bar, makes the back-up button finish the activity, and
	 * creates the title text that onCreateView then places on the left.
	 */
	@Override
	protected void setupActionBar() {
		super.setupActionBar();
		m_ActionBarExt.enableHTCLandscape(true);

		if (m_AbContainer != null) {
			if (m_AbContainer != null) {
				m_AbContainer.setBackUpEnabled(true);
				m_AbContainer.setBackUpOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						mActivity.finish();

					}

				});

			}
			// Created here, but attached to the container only in onCreateView.
			m_ActionBartxt = new ActionBarText(mContext);
			if (m_ActionBartxt != null) {
				m_ActionBartxt.setPrimaryText(R.string.payment_successful);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Must run before the block below, which uses the action bar text created in
		// setupActionBar.
		setupActionBar();

		mOrientation = getResources().getConfiguration().orientation;

		mRoot = inflater.inflate(R.layout.download_interface, container, false);

		if (mRoot != null) {

			if (m_ActionBartxt != null) {
				m_ActionBartxt.setPrimaryText(R.string.payment_successful);
				m_ActionBartxt.setPrimaryVisibility(View.VISIBLE);
				// The view is removed before it is added on the left, so a view already in the
				// container is not added a second time.
				m_AbContainer.removeView(m_ActionBartxt);
				m_AbContainer.addLeftView(m_ActionBartxt);
			}

			mFooterLeftButton = (HtcFooterButton) (Object) mRoot
					.findViewById(R.id.footer_button_left);
			mFooterRightButton = (HtcFooterButton) (Object) mRoot
					.findViewById(R.id.footer_button_right);

			// The item view becomes the list header; applyItemDetails later fills its title,
			// license and cover.
			mItemView = getActivity().getLayoutInflater().inflate(
					R.layout.item_view, null);
			int htcListItemBgRes = HtcSkinUtil.getDrawableResIdentifier(
					mContext, "common_list_item_background",
					34078779);
			mItemView.setBackgroundResource(htcListItemBgRes);

			mHtcListView = (HtcListView) mRoot.findViewById(R.id.htc_exp_list);
			mHtcListView.addHeaderView(mItemView);
			Bundle bd = getArguments();
			// Missing keys give -1 for all three ids.
			mItemId = bd.getInt("bundle_key_item_id", -1);
			mSelectedLicenseID = bd.getInt("bundle_key_selected_license_id", -1);
			mUserLicenseID = bd.getInt("bundle_key_user_license_id", -1);
			mAuthInfo = bd.getStringArray("auth_info_key");

			// Generate CompoundId for task
			mCompoundId = MiscUtils.getCompoundID(mItemId, mUserLicenseID);

			Log.d(this, "DownloadInterface::onCreate() => mItemId:" + mItemId
					+ ", mUserLicenseID:" + mUserLicenseID + ", mCompoundId:"
					+ mCompoundId);

			// With no item id no request is sent, so neither applyItemDetails nor the automatic
			// download ever runs.
			if (mItemId != -1) {
				// The result arrives through uiCallback and leads to the extend* callbacks above;
				// an engine or gateway exception thrown by the call shows the error dialog
				// instead.
				try {
					getGatewayProxy().getContentGateway().getItemForId(mItemId,
							uiCallback, mContext);
				} catch (EngineException e) {
					setDefaultErrorDialogText();
					showMyDialog(2);
				} catch (GatewayException e) {
					setDefaultErrorDialogText();
					showMyDialog(2);
				}
			}

		}

		return mRoot;
	}
}
