/*
 * Binds AccountListItem entries to rows with a title and an optional description, inflating a new
 * row from the given layout on every call. Each row's id is set to its position and its tag to
 * "list_row_item". Its background selector is chosen by place: the lone row, the first row or the
 * last row. Middle rows keep the layout's own background.
 */
package com.dalbevio.watch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalbevio.watch.R;
import com.dalbevio.watch.account.AccountListItem;
import com.dalbevio.watch.utilities.ListItemBgSelectorUtil;

import java.util.ArrayList;

public class EditWindowAdapter extends ArrayAdapter<AccountListItem> {
    private ArrayList<AccountListItem> menuItems;
    private boolean radioFlag;
    int resource;
    
    public EditWindowAdapter(Context _context, int _resource, boolean isRadioEnable, ArrayList<AccountListItem> _items) {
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

        // The title view is required, but the description view may be missing from the layout, in
        // which case secondaryText is not shown.
        TextView accTitleTxt = (TextView) view.findViewById(R.id.edit_window_title_txt);
        TextView accDescTxt = (TextView) view.findViewById(R.id.edit_window__desc_txt);
        
        accTitleTxt.setText(menuItems.get(position).primaryText);
        if (accDescTxt != null) {
            accDescTxt.setText(menuItems.get(position).secondaryText);  
        }
              
        
        view.setId(position);
        view.setTag("list_row_item");
        
        // A one-row list gets the single selector, since this test comes before the first-row and
        // last-row tests.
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
