/*
 * Binds a list of AccountListItem entries to two-line text rows, inflating a new row from the
 * given layout on every call instead of reusing convertView. Each row gets its position as its id
 * and the "list_row_item" tag. Its background selector depends on where it sits: a single row, the
 * first row or the last row. Middle rows keep the background of the layout.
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

public class DlAdapter extends ArrayAdapter<AccountListItem> {

    private ArrayList<AccountListItem> menuItems;
    private boolean radioFlag;
    int resource;
    
    /**
     * The resource id is kept so getView can inflate that layout itself, and the layout must
     * contain an R.id.dlText view of type HtcListItem2LineText.
     */
    public DlAdapter(Context _context, int _resource, boolean isRadioEnable, ArrayList<AccountListItem> _items) {
        super(_context, _resource, _items);
        resource = _resource;
        this.menuItems = _items;
        this.radioFlag = isRadioEnable;
    }
    
    public boolean isEnabled(int position){
        return super.isEnabled(position);
    }
    
    public boolean areAllItemsEnabled(){
        return super.areAllItemsEnabled();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(resource, null);

        HtcListItem2LineText accTitleTxt = (HtcListItem2LineText) view.findViewById(R.id.dlText);
        
        accTitleTxt.setPrimaryText(menuItems.get(position).primaryText);
        accTitleTxt.setSecondaryText(menuItems.get(position).secondaryText);
        
        view.setId(position);
        view.setTag("list_row_item");
        
        // The single-row case is tested first, so a one-row list gets the single selector rather
        // than the first-row one.
        if (menuItems.size() == 1) {
            ListItemBgSelectorUtil.setSingleItemBgSelector(getContext(), view);
        } else if (position == 0) {
            ListItemBgSelectorUtil.setFirstItemBgSelector(getContext(), view);
        } else if ((menuItems.size() - 1) == position) {
            ListItemBgSelectorUtil.setLastItemBgSelector(getContext(), view);
        }

        return view;
    }

}
