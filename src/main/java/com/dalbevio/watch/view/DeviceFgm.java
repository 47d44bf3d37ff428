/*
 * Manages the user's registered devices through the gateway. fetchDevices asks for the list, and
 * editDevice labels or removes a device and then calls fetchDevices again on success. mDevices is
 * the one list shared with MyDevicesAdapter; showDevices refills it and always leaves remove mode.
 * mSelected is set by a row tap or by the static removeDevice before a dialog is shown, and the
 * dialog buttons act on that device. Every callback checks isAttached before touching views,
 * because a result can arrive after the fragment has detached. mProgress is visible while a
 * request is running.
 */
package com.dalbevio.watch.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcListView;
import com.dalbevio.engine.datatypes.Device;
import com.dalbevio.engine.interfaces.plugin.IDevicesPlugin;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;
import com.dalbevio.watch.adapters.MyDevicesAdapter;
import com.dalbevio.watch.model.MediaStoreFgmHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's registered devices (DeviceAct). A tap on a device renames it (its label);
 * the Remove button shows a close button on each device, which removes that device after a
 * confirmation. The list is read again from the store after each change.
 */
public class DeviceFgm extends MediaStoreFgmHelper {

	private static final String TAG = DeviceFgm.class.getSimpleName();

	/**
	 * These ids are passed to showMyDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_LABEL_DEVICE = 41;
	private static final int DIALOG_REMOVE_DEVICE = 42;

	/**
	 * The adapter holds this same list, so refilling it and notifying is how the rows change.
	 */
	private final ArrayList<Device> mDevices = new ArrayList<Device>();
	private MyDevicesAdapter mAdapter = null;
	private TextView mEmptyText = null;
	private View mProgress = null;
	private View mRemoveButton = null;
	private View mCancelButton = null;
	/** The device the open dialog is about. */
	private Device mSelected = null;
	/**
	 * Set when the label dialog is built, and read in onPrepareDialog and by the OK button.
	 */
	private EditText mLabelEdit = null;

	/** Called by the close button of a device row: asks whether to remove the device at the position. */
	public static void removeDevice(DeviceFgm fgm, int position) {
		// position indexes mDevices directly, so it must be a valid index into the list as it is
		// shown now.
		fgm.mSelected = fgm.mDevices.get(position);
		fgm.showMyDialog(DIALOG_REMOVE_DEVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivity.setTitle(R.string.my_devices_management);
		View root = inflater.inflate(R.layout.my_devices, container, false);
		mEmptyText = (TextView) root.findViewById(R.id.emptyText);
		mProgress = root.findViewById(R.id.device_progress_layout);
		mRemoveButton = root.findViewById(R.id.remove_device_button);
		mCancelButton = root.findViewById(R.id.device_button_remove_cancel);
		mAdapter = new MyDevicesAdapter(this, R.layout.device_list_item, mDevices);
		HtcListView list = (HtcListView) root.findViewById(R.id.listView);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new HtcAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id) {
				// The list has no header views, so position indexes mDevices as it stands.
				mSelected = mDevices.get(position);
				showMyDialog(DIALOG_LABEL_DEVICE);
			}
		});
		mRemoveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRemoveMode(true);
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRemoveMode(false);
			}
		});
		// The list is requested each time the view is created.
		fetchDevices();
		return root;
	}

	private void setRemoveMode(boolean removing) {
		mAdapter.setRemoveable(removing);
		mAdapter.notifyDataSetChanged();
		// Remove is hidden while removing and when there are no devices, so remove mode cannot
		// start on an empty list.
		mRemoveButton.setVisibility(removing || mDevices.isEmpty() ? View.GONE : View.VISIBLE);
		mCancelButton.setVisibility(removing ? View.VISIBLE : View.GONE);
	}

	private void showDevices(List<Device> devices) {
		mDevices.clear();
		mDevices.addAll(devices);
		mEmptyText.setVisibility(mDevices.isEmpty() ? View.VISIBLE : View.GONE);
		// Every refill returns to normal mode, so the close buttons disappear after a removal.
		setRemoveMode(false);
	}

	private void fetchDevices() {
		// The progress-event callback may show a list before the final result; only the
		// post-execute callback hides the progress view.
		mProgress.setVisibility(View.VISIBLE);
		UICallbackBuilder.UICallback callback = new UICallbackBuilder()
				.withOnProgressCallbackEvent(new UICallbackBuilder.OnProgressCallbackEvent() {
					@Override
					public void dispatch(ITaskResultSummary iTaskResultSummary) {
						// the cached devices, shown while the store is asked
						if (isAttached() && iTaskResultSummary.getContent() instanceof List) {
							showDevices((List<Device>) iTaskResultSummary.getContent());
						}
					}
				})
				.withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
					@Override
					public void dispatch(ITaskResultSummary iTaskResultSummary) {
						if (!isAttached()) {
							return;
						}
						// The progress view is hidden on both success and failure.
						mProgress.setVisibility(View.GONE);
						if (iTaskResultSummary.getTaskResult() == Constants.TaskResult.NO_ERROR) {
							showDevices((List<Device>) iTaskResultSummary.getContent());
						} else {
							showApropriateDialog(iTaskResultSummary.getTaskResult(), iTaskResultSummary.getMessageText(), false, null);
						}
					}
				}).build();
		try {
			getGatewayProxy().getDevices(getVerifyUserID(), callback, mContext);
		} catch (Exception e) {
			Log.e(TAG, "getDevices", e);
		}
	}

	/** Labels or removes the device, then reads the list again. */
	private void editDevice(Device device, IDevicesPlugin.DeviceAction action, String label) {
		mProgress.setVisibility(View.VISIBLE);
		UICallbackBuilder.UICallback callback = new UICallbackBuilder()
				.withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
					@Override
					public void dispatch(ITaskResultSummary iTaskResultSummary) {
						if (!isAttached()) {
							return;
						}
						if (iTaskResultSummary.getTaskResult() == Constants.TaskResult.NO_ERROR) {
							// Progress stays visible on success because fetchDevices shows it
							// again and its own result hides it.
							fetchDevices();
						} else {
							// The progress view is hidden here only on failure, since no new fetch
							// follows.
							mProgress.setVisibility(View.GONE);
							showApropriateDialog(iTaskResultSummary.getTaskResult(), iTaskResultSummary.getMessageText(), false, null);
						}
					}
				}).build();
		try {
			getGatewayProxy().editDevice(getVerifyUserID(), device.getId(), action, label, callback, mContext);
		} catch (Exception e) {
			Log.e(TAG, "editDevice", e);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_LABEL_DEVICE:
			View view = LayoutInflater.from(mActivity).inflate(R.layout.edit_device_label, null);
			mLabelEdit = (EditText) view.findViewById(R.id.edit_label);
			return new HtcAlertDialog.Builder(mActivity)
					.setTitle(R.string.my_devices_label_device_dialog)
					.setView(view)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String label = mLabelEdit.getText().toString().trim();
							// A label that is blank after trimming sends nothing; the dialog just
							// closes.
							if (label.length() > 0) {
								editDevice(mSelected, IDevicesPlugin.DeviceAction.label, label);
							}
						}
					})
					.setNegativeButton(R.string.cancel, null).create();
		case DIALOG_REMOVE_DEVICE:
			return new HtcAlertDialog.Builder(mActivity)
					.setTitle(R.string.my_devices_remove_device_dialog)
					.setMessage(R.string.my_devices_remove_are_you_sure)
					.setPositiveButton(R.string.my_devices_remove_device, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removal sends no label.
							editDevice(mSelected, IDevicesPlugin.DeviceAction.remove, null);
						}
					})
					.setNegativeButton(R.string.cancel, null).create();
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == DIALOG_LABEL_DEVICE) {
			// The field is filled with the current label each time the dialog opens, since a built
			// dialog can be shown again for another device.
			mLabelEdit.setText(mSelected.getLabel());
		}
	}
}
