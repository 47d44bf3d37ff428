/*
 * Builds the receipt rows in display order from one transaction and hands them to a list adapter;
 * nothing is kept in fields, so the view is rebuilt from the arguments each time.
 */
package com.dalbevio.watch.account;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalbevio.engine.interfaces.datatypes.ITransaction;
import com.dalbevio.watch.R;
import com.dalbevio.watch.adapters.ReceiptAdapter;

import java.util.ArrayList;

/**
 * The receipt of one purchase (PurchaseDetailAct), from the transaction passed in the arguments
 * (KEY_TRANSACTION): title, order number, date, payment, status and amounts (subtotal and tax in
 * the US). The currency is a format pattern for the amount, as the rest of the app reads it.
 */
public class PurchaseDetail extends Fragment {

	public static final String KEY_TRANSACTION = "transaction";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires the transaction in the arguments.
		ITransaction t = (ITransaction) getArguments().getSerializable(KEY_TRANSACTION);
		getActivity().setTitle(t.getItemTitle());
		View root = inflater.inflate(R.layout.receipt, container, false);
		ArrayList<AccountListItem> rows = new ArrayList<AccountListItem>();
		rows.add(new AccountListItem(t.getItemTitle(), t.getDate(), false));
		rows.add(new AccountListItem(getString(R.string.transaction_id), t.getOrderNumber(), false));
		String payment = null;
		// A payment part counts only above 0.001, so rounding leftovers of a double read as zero;
		// with both a card and a voucher the text is the card, " / ", then the voucher.
		if (t.getLastDigits() != null && t.getLastDigits().length() > 0 && t.getCredidCardAmount() > 0.001) {
			payment = getString(R.string.transaction_card_ending) + " " + t.getLastDigits();
		}
		if (t.getVoucherAmount() > 0.001) {
			payment = (payment == null ? "" : payment + " / ") + getString(R.string.transaction_voucher);
		}
		if (payment != null) {
			rows.add(new AccountListItem(getString(R.string.transaction_card), payment, false));
		}
		rows.add(new AccountListItem(getString(R.string.transaction_status), t.getStatus(), false));
		// Without a currency the amount is shown bare through the plain %s pattern.
		String currency = t.getCurrency() == null || t.getCurrency().isEmpty() ? "%s" : t.getCurrency();
		if ("US".equals(t.getTerritory())) {
			rows.add(new AccountListItem(getString(R.string.transaction_subtotal), amount(currency, t.getNetAmount()), false));
			rows.add(new AccountListItem(getString(R.string.transaction_tax), amount(currency, t.getTaxAmount()), false));
		}
		rows.add(new AccountListItem(getString(R.string.transaction_total), amount(currency, t.getGrossAmount()), false));
		((ListView) root.findViewById(R.id.listView)).setAdapter(
				new ReceiptAdapter(getActivity(), R.layout.receipt_item, false, rows));
		return root;
	}

	private static String amount(String currency, double value) {
		// Formats the value with two decimals in the default locale, then puts it into the
		// pattern, which must hold one %s: "$%s" and 5.5 give "$5.50".
		return String.format(currency, String.format("%.2f", value));
	}
}
