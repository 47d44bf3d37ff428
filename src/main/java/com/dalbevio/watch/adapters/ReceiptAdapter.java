/*
 * Fills receipt rows with an item's primary and secondary text. It picks the background selector
 * by position: one style for a single-row list, one for the first row and one for the last. Middle
 * rows keep the background from the layout.
 */
package com.dalbevio.watch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.htc.widget.HtcListItem2LineText;
import com.dalbevio.watch.R;
import com.dalbevio.watch.account.AccountListItem;
import com.dalbevio.watch.utilities.ListItemBgSelectorUtil;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ReceiptAdapter extends ArrayAdapter<AccountListItem> {

	int resource;
	private ArrayList<AccountListItem> menuItems;
	private boolean radioFlag;

	public ReceiptAdapter(Context _context, int _resource, boolean isRadioEnable,
			ArrayList<AccountListItem> _items) {
		super(_context, _resource, _items);
		resource = _resource;
		this.menuItems = _items;
		this.radioFlag = isRadioEnable;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return super.areAllItemsEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and does not reuse convertView.
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(resource, null);

		HtcListItem2LineText accTitleTxt = (HtcListItem2LineText)v.findViewById(R.id.receiptText);
		accTitleTxt.setPrimaryText(menuItems.get(position).primaryText);
		accTitleTxt.setSecondaryText(menuItems.get(position).secondaryText);

		// Each row's id is its position, and its tag is a fixed marker string.
		v.setId(position);
		v.setTag("list_row_item");

		// The single-row case is checked first, because a one-row list is both first and last.
		if(menuItems.size() == 1)
			ListItemBgSelectorUtil.setSingleItemBgSelector(getContext(), v);
		else if(position == 0)
			ListItemBgSelectorUtil.setFirstItemBgSelector(getContext(), v);
		else if(menuItems.size() - 1 == position)
			ListItemBgSelectorUtil.setLastItemBgSelector(getContext(), v);

		return v;
	}
}
