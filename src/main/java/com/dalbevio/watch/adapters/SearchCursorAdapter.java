/*
 * Presents a cursor by position: getItem moves the cursor to the row and returns the cursor
 * itself, so later reads by column index see that row until the next move. Divider and video rows
 * share one layout, with the separator or the item part hidden, because a recycled row may come
 * from either kind. The adapter owns the cursor it shows and closes it when another is set.
 */
package com.dalbevio.watch.adapters;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.htc.widget.HtcListItemSeparator;
import com.dalbevio.watch.R;
import com.dalbevio.watch.model.RemoteImageView;

import java.util.Locale;

/**
 * The rows of a search result cursor (ContentStoreProvider.getCursorItemsForSearch): a divider row
 * ("DIVIDER", then the kind of the rows after it) heads the user's videos ("ULITEM") or the
 * store's ("ITEM"); the other rows are videos (0 kind, 1 id, 2 type, 4 title, 16 directors,
 * 19 image url), their titles with the searched text in bold.
 */
public class SearchCursorAdapter extends BaseAdapter {

	private final Context mContext;
	private Cursor mCursor;
	private String mHighlightText;

	public SearchCursorAdapter(Fragment fragment, Context context, Cursor cursor, String highlightText) {
		mContext = context;
		mCursor = cursor;
		mHighlightText = highlightText;
	}

	/** Shows the rows of the cursor, closing the one shown before. */
	public void changeCursor(Cursor cursor) {
		// Setting the same cursor again must not close it, since it stays in use.
		if (mCursor != null && mCursor != cursor) {
			mCursor.close();
		}
		mCursor = cursor;
		notifyDataSetChanged();
	}

	public void setHighlightText(String text) {
		mHighlightText = text;
	}

	@Override
	public int getCount() {
		// A closed cursor counts as empty, so the list stops reading from it.
		return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mCursor != null && mCursor.moveToPosition(position) ? mCursor : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/** Only the videos can be opened. */
	@Override
	public boolean isEnabled(int position) {
		// getItem moved mCursor to the position, so isDivider reads that row.
		return getItem(position) != null && !isDivider(mCursor);
	}

	private static boolean isDivider(Cursor cursor) {
		return "DIVIDER".equalsIgnoreCase(cursor.getString(0));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.search_listview_item, parent, false);
		Cursor cursor = (Cursor) getItem(position);
		HtcListItemSeparator separator = (HtcListItemSeparator) row.findViewById(R.id.base_list_item_separator);
		View item = row.findViewById(R.id.listview_item_background);
		// A position the cursor cannot reach leaves the recycled row as it was.
		if (cursor == null) {
			return row;
		}
		if (isDivider(cursor)) {
			separator.setText(0, "ULITEM".equalsIgnoreCase(cursor.getString(1)) ? R.string.title_my_library
					: R.string.store_title);
			separator.setVisibility(View.VISIBLE);
			item.setVisibility(View.GONE);
			return row;
		}
		separator.setVisibility(View.GONE);
		item.setVisibility(View.VISIBLE);

		RemoteImageView image = (RemoteImageView) row.findViewById(R.id.image);
		image.setURI(cursor.getString(19), 34078959, 0.5f);
		image.loadImage();
		((TextView) row.findViewById(R.id.title)).setText(highlight(cursor.getString(4)));
		TextView directors = (TextView) row.findViewById(R.id.description);
		String names = cursor.getString(16);
		directors.setText(names);
		// Hidden when empty, so a title without directors leaves no blank line.
		directors.setVisibility(names == null || names.isEmpty() ? View.GONE : View.VISIBLE);
		return row;
	}

	/** The title with each occurrence of the searched text (any case) in bold. */
	private CharSequence highlight(String title) {
		if (title == null || mHighlightText == null || mHighlightText.isEmpty()) {
			return title;
		}
		SpannableString text = new SpannableString(title);
		// Both sides are lowercased in the same locale so case is ignored; positions found in the
		// lowercased title mark the original.
		String lower = title.toLowerCase(Locale.getDefault());
		String word = mHighlightText.toLowerCase(Locale.getDefault());
		// The search resumes after each match, so matches never overlap: "aa" in "aaaa" marks 0-2
		// and 2-4.
		for (int at = lower.indexOf(word); at >= 0; at = lower.indexOf(word, at + word.length())) {
			text.setSpan(new StyleSpan(Typeface.BOLD), at, at + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}
}
