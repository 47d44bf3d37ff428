/*
 * Lists the user's payment transactions: when the view is created, it asks the payment gateway
 * once for the transactions of the verified user, and the callback fills the adapter or reports
 * the error. A tap passes the transaction at that position to the receipt screen.
 */
package com.dalbevio.watch.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;
import com.dalbevio.engine.datatypes.Transaction;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;
import com.dalbevio.watch.account.PurchaseDetail;
import com.dalbevio.watch.activity.PurchaseDetailAct;
import com.dalbevio.watch.adapters.MyTransactionsAdapter;
import com.dalbevio.watch.model.MediaStoreFgmHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchase history (MyPurchasedAct): the signed-in user's transactions from the payment gateway,
 * each with its title, amounts, date and time; a tap opens its receipt (PurchaseDetailAct).
 */
public class MyPurchasedFgm extends MediaStoreFgmHelper {

	/**
	 * Tag for the log line written when the request cannot be started.
	 */
	private static final String TAG = MyPurchasedFgm.class.getSimpleName();

	private MyTransactionsAdapter mAdapter = null;
	private TextView mEmptyText = null;
	private View mLoading = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivity.setTitle(R.string.purchases_lbl);
		View root = inflater.inflate(R.layout.purchases_list, container, false);
		mEmptyText = (TextView) root.findViewById(R.id.emptyText);
		mLoading = root.findViewById(R.id.loading_progress_layout);
		// The adapter starts empty and is filled only by the callback in fetchTransactions.
		mAdapter = new MyTransactionsAdapter(mContext, R.layout.transaction_list_item, new ArrayList<Transaction>());
		HtcListView list = (HtcListView) root.findViewById(R.id.listView);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new HtcAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id) {
				// The tapped transaction itself goes into the intent, so the receipt screen needs
				// no further server call.
				startActivity(new Intent(mActivity, PurchaseDetailAct.class).putExtra(PurchaseDetail.KEY_TRANSACTION,
						mAdapter.getItem(position)));
			}
		});
		// The list is fetched only when the view is created, not on resume.
		fetchTransactions();
		return root;
	}

	private void fetchTransactions() {
		UICallbackBuilder.UICallback callback = new UICallbackBuilder()
				.withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
					@Override
					public void dispatch(ITaskResultSummary iTaskResultSummary) {
						// A reply that arrives after the fragment has detached is dropped, so no
						// view of a destroyed screen is touched.
						if (!isAttached()) {
							return;
						}
						mLoading.setVisibility(View.GONE);
						// On failure a dialog shows the result and the list stays empty, with the
						// empty text left as the layout has it.
						if (iTaskResultSummary.getTaskResult() == Constants.TaskResult.NO_ERROR) {
							List<Transaction> transactions = (List<Transaction>) iTaskResultSummary.getContent();
							mAdapter.setData(transactions);
							mAdapter.notifyDataSetChanged();
							// The empty text shows only for a successful reply with no
							// transactions.
							mEmptyText.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
						} else {
							showApropriateDialog(iTaskResultSummary.getTaskResult(), iTaskResultSummary.getMessageText(), false, null);
						}
					}
				}).build();
		try {
			getGatewayProxy().getPaymentGateway().getTransactions(getVerifyUserID(), callback, mContext);
		} catch (Exception e) {
			Log.e(TAG, "getTransactions", e);
		}
	}
}
