/*
 * Adapts a list of tax invoice options to an ExpandableListView in which each option is a group
 * row with a radio button and no children. The checked state lives in the TWTaxExpandableListItem
 * objects. ItemSelected checks only the option at a given index and records that index, which the
 * constructor restores from PreferenceUtils. Tapping a row's radio button is routed to the
 * OnGroupClickListener set through setOnGroupClickListener, with the group position as both
 * position and id, so the owner handles the selection.
 */
package com.dalbevio.watch.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.htc.widget.HtcRadioButton;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.watch.R;

import java.util.ArrayList;
import java.util.List;

public class TWTaxExpandableListAdapter extends BaseExpandableListAdapter
{
    public static final String            CURRENT_ITEM       = "currentItem";

    private List<TWTaxExpandableListItem> mTaxOptionList;

    private Context                       mContext;

    private int                           mGrouplayoutResource;
    private LayoutInflater                mInflater;
    private ExpandableListView.OnGroupClickListener onGroupClickListener;
    private int                           mCheckedGroupPosition;
    public int                            mFocusedCompanyItem = -1;
    public EditText                       unifiedCompanyNum;
    public EditText                       companyName;
    public Boolean                        invoicewithbusiness, invoicewithoutbusiness, donategenesis;

    public List<TWTaxExpandableListItem> getTaxOptionList()
    {
        return mTaxOptionList;
    }
    public TWTaxExpandableListAdapter(Context context, int groupLayoutResource, List<TWTaxExpandableListItem> taxOptions)
    {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mGrouplayoutResource = groupLayoutResource;
        this.mTaxOptionList = taxOptions;
        // The stored index is both remembered and used to check that option, so it must be a valid
        // position in taxOptions. For example, a stored 2 with the three default options checks
        // the business invoice entry.
        this.setInvoiceLastSelectedOption(PreferenceUtils.getInvoiceLastSelectedOption(mContext));
        //Initial Setting
        this.mTaxOptionList.get(PreferenceUtils.getInvoiceLastSelectedOption(mContext)).setChecked(true);
    }

    /**
     * The default order fixes the indexes the stored preference refers to: 0 is donation, 1 is
     * invoice without business, 2 is invoice with business.
     */
    private static List<TWTaxExpandableListItem> getDefaultTaxOptionList(Context context)
    {
        List<TWTaxExpandableListItem> taxOptionList = new ArrayList<TWTaxExpandableListItem>();
        taxOptionList.add(new TWTaxExpandableListItem(context.getString(R.string.twtax_donategenesis)));
        taxOptionList.add(new TWTaxExpandableListItem(context.getString(R.string.twtax_invoiceWithOutBusiness)));
        taxOptionList.add(new TWTaxExpandableListItem(context.getString(R.string.twtax_invoiceWithBusiness)));
        return taxOptionList;
    }

    public TWTaxExpandableListAdapter(Context context, int groupLayoutResource)
    {
        this(context, groupLayoutResource, getDefaultTaxOptionList(context));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Returns the group's own item for any child position.
        return mTaxOptionList.size() > groupPosition ? mTaxOptionList.get(groupPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Every group has zero children, so expanding a group shows nothing and getChildView is
        // not asked for rows.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return mTaxOptionList != null && mTaxOptionList.size() > groupPosition ? mTaxOptionList.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount()
    {
        return mTaxOptionList.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    /**
     * Index of the selected option; it starts at 0 and is overwritten by the constructor from
     * preferences.
     */
    int mInvoiceLastSelectedOption = 0;

    public void setInvoiceLastSelectedOption(int n)
    {
        this.mInvoiceLastSelectedOption = n;
    }

    public int getInvoiceLastSelectedOption()
    {
        return this.mInvoiceLastSelectedOption;
    }

    public void ItemSelected(long n)
    {
        // For example, n = 1 over three options checks item 1 and unchecks 0 and 2; an n outside
        // the list unchecks all of them and leaves the stored index unchanged.
        for (int i = 0; i < this.mTaxOptionList.size(); i++)
        {
            if( i == n )
            {
                this.mTaxOptionList.get(i).setChecked(true);
                this.setInvoiceLastSelectedOption(i);
            }
            else
            {
                this.mTaxOptionList.get(i).setChecked(false);
            }
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View v;
        GroupViewHolder groupViewHolder = null;
        // Recycled rows carry their holder in the tag set below, so only new rows need to build
        // one here.
        if (convertView == null)
        {
            v = mInflater.inflate(mGrouplayoutResource, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.taxOptionName = (TextView) v.findViewById(R.id.taxOptionName);
            groupViewHolder.radioButton = (HtcRadioButton) v.findViewById(R.id.RadioButton01);
        }
        else
        {
            v = convertView;
            groupViewHolder = (GroupViewHolder) v.getTag();
        }
        groupViewHolder.taxOptionName.setText(mTaxOptionList.get(groupPosition).getDisplayText());
        // The radio button and the row both take the group position as their id.
        groupViewHolder.radioButton.setId(groupPosition);
        final int i = groupPosition;
        groupViewHolder.radioButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // The listener must be set before any tap, and the handler gets null view and
                // parent, so it can rely only on the position and id, which are equal here.
                onGroupClickListener.onGroupClick(null, null, i, i);

            }
        });

        // Rebinding from the item's state is needed because a recycled row may still show another
        // option's check.
        if (mTaxOptionList.get(groupPosition).isChecked()) {
            groupViewHolder.radioButton.setChecked(true);
        } else {
            groupViewHolder.radioButton.setChecked(false);
        }
        v.setId(groupPosition);
        v.setTag(groupViewHolder);
        return v;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener l)
    {
        onGroupClickListener = l;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return false;
    }

    class GroupViewHolder
    {
        TextView taxOptionName;
        HtcRadioButton radioButton;
    }
}
