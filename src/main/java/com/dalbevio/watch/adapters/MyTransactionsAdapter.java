/*
 * Shows a list of transactions as two-line rows, with the item title and an amount summary on one
 * side and a day label and time on the other. setData parses each transaction's UTC date string
 * once and builds a list of display strings kept in the same order as the transactions. getView
 * reads those strings by position, so setData has to run before rows are drawn, or the rows stay
 * blank. Rows are recycled through a small holder stored as the view's tag.
 */
package com.dalbevio.watch.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.widget.HtcListItem2LineStamp;
import com.htc.widget.HtcListItem2LineText;
import com.dalbevio.engine.datatypes.Transaction;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
@SuppressWarnings("unused")
public class MyTransactionsAdapter extends BaseAdapter {

	private static final int TRANSACTION_VIEW_TYPE_LIST_ITEM = 0;
	private static final int TRANSACTION_VIEW_TYPE_COUNT = 1;
	private static final String TAG = MyTransactionsAdapter.class.getSimpleName();

	// Layout resource inflated for every new row in getView.
	int resource;
	private Context context = null;
	private List<Transaction> mTransactions = null;
	private LayoutInflater mInflater = null;
	// Parses stamps such as "2024-03-05 17:30:00". Its zone is set to UTC in setData, not here.
	private DateFormat mIncomingFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private DateFormat mSystemDateFormat = null;
	private DateFormat mSystemTimeFormat = null;
	// Same order and size as the list passed to setData, so index x holds the strings for
	// transaction x.
	ArrayList<TransactionInfo> transactionInfo = null;

	// Maps each day label to the index of the last transaction that produced it, because later
	// puts overwrite earlier ones. For example, "Today" for indexes 0 and 1 ends up holding 1.
	private HashMap<String, Integer> alphaIndexer = null;

	public MyTransactionsAdapter(Context _context, int _resource, List<Transaction> _transactions) {
		super();
		resource = _resource;
		context = _context;
		mTransactions = _transactions;
		mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSystemDateFormat = new SimpleDateFormat("MMM dd, EEE");
		// Follows the device's 12- or 24-hour setting.
		mSystemTimeFormat = android.text.format.DateFormat.getTimeFormat(_context);
		alphaIndexer = new HashMap<String, Integer>();

	}

	// Rebuilds the display strings from scratch. Clearing the list keeps stale entries from a
	// previous data set from lining up with the wrong positions.
	public void setData(List<Transaction> data) {
		mTransactions = data;
		// Incoming dates are UTC. Parsing them as UTC gives the exact instant, and formatting then
		// shows it in the device's current zone, including daylight saving and half-hour offsets.
		mIncomingFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		if (transactionInfo == null) {
			transactionInfo = new ArrayList<TransactionInfo>();
		} else {
			transactionInfo.clear();
		}
		for (int x = 0; x < data.size(); x++) {
			Transaction t = data.get(x);
			Date date = null;
			try {
				date = mIncomingFormat.parse(t.getDate());

			} catch (ParseException e) {
				// An unparseable date falls back to the current moment, so that row shows "today"
				// and the present time instead of being dropped.
				Log.e(TAG, e.getMessage());
				date = new Date();
			}
			String ch = getDate(date);
			alphaIndexer.put(ch, x);
			TransactionInfo info = new TransactionInfo();
			info.transaction_money = getMoneyString(t);
			info.transaction_date = getDate(date);
			info.transaction_time = mSystemTimeFormat.format(date);
			transactionInfo.add(info);
		}

	}

	@Override
	public int getCount() {
		// Counts the transactions, not the precomputed strings, so the two lists must be in step
		// when getView runs.
		return (mTransactions == null) ? 0 : mTransactions.size();
	}

	@Override
	public Transaction getItem(int position) {
		return mTransactions.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	// Returns the today or yesterday string when the date falls on one of those calendar days in
	// the device zone, and "MMM dd, EEE" otherwise.
	private String getDate(Date date) {
		Calendar transactionDay = Calendar.getInstance();
		transactionDay.setTime(date);
		Calendar today = Calendar.getInstance();
		if (isSameDay(transactionDay, today)) {
			return context.getString(R.string.transaction_date_today);
		} else {
			// Calendar.add rolls the year back as well. On Jan 1 the comparison day becomes Dec 31
			// of the previous year, so a Dec 31 transaction still reads as yesterday.
			today.add(Calendar.DAY_OF_YEAR, -1);
			if (isSameDay(transactionDay, today)) {
				return context.getString(R.string.transaction_date_yesterday);
			}

			return mSystemDateFormat.format(date);
		}
	}

	// Comparing year and day-of-year is needed because day-of-year alone would match the same date
	// in different years.
	private static boolean isSameDay(Calendar first, Calendar second) {
		return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
				&& first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	public int getItemViewType(int position) {
		return TRANSACTION_VIEW_TYPE_LIST_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TRANSACTION_VIEW_TYPE_COUNT;
	}

	// The currency string is used as the format pattern, with the amount substituted for its %s.
	// With "$%s" and 12.5 the result is "$12.50". With no currency it is just "12.50". The "%.2f"
	// step uses the default locale, so the decimal separator follows the device.
	private String getMoneyString(Transaction transaction) {

		String formatString = "";
		if (transaction.getCurrency() == null || transaction.getCurrency().equals(""))
			formatString = "%s";
		else
			formatString = transaction.getCurrency();

		String grossAmountString = "";
		String netAmountString = "";
		String taxAmountString = "";
		String output = "";

		// Determine the net and tax values only if the territory is US
		if (transaction.getTerritory() != null && transaction.getTerritory().equals(Locale.US.getCountry())) {
			netAmountString = String.format(formatString,
					String.format("%.2f", transaction.getNetAmount()));

			taxAmountString = String.format(formatString,
					String.format("%.2f", transaction.getTaxAmount()));
		}

		grossAmountString = String.format(formatString,
				String.format("%.2f", transaction.getGrossAmount()));

		// US rows show subtotal, tax and total, for example "Subtotal $10.00    Tax $0.80    Total
		// $10.80". Other territories show only the total.
		if (transaction.getTerritory() != null && transaction.getTerritory().equals(Locale.US.getCountry()))
			output = String.format("%s %s    %s %s    %s %s",
					context.getString(R.string.transaction_subtotal), netAmountString,
					context.getString(R.string.transaction_tax), taxAmountString,
					context.getString(R.string.transaction_total), grossAmountString);
		else
			output = String.format("%s %s", context.getString(R.string.transaction_total), grossAmountString);

		return output;
	}

	private static class Container {
		public HtcListItem2LineText text;
		public HtcListItem2LineStamp stamp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Container c;

		if (convertView == null) {
			convertView = (ViewGroup) mInflater.inflate(resource, null);
			c = new Container();

			c.text = (HtcListItem2LineText) convertView.findViewById(R.id.text);
			c.stamp = (HtcListItem2LineStamp) convertView.findViewById(R.id.stamp);
		} else {
			c = (Container) convertView.getTag();

		}

		Transaction transaction = getItem(position);
		TransactionInfo info = null;
		// Guards the case where setData has not run yet. The row is then returned without text.
		if (transactionInfo != null)
			info = transactionInfo.get(position);

		if (convertView != null && transaction != null && info != null) {
			if (c.text != null) {
				c.text.setPrimaryText(transaction.getItemTitle());
				c.text.setSecondaryText(info.transaction_money);
			}
			if (c.stamp != null) {
				c.stamp.setPrimaryText(info.transaction_date);
				c.stamp.setSecondaryText(info.transaction_time);
			}
		}

		convertView.setTag(c);
		return convertView;

	}

	private static class TransactionInfo {
		String transaction_date;
		String transaction_money;
		String transaction_time;
	}

}
