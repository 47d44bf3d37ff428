/*
 * Fills the fields from the stored invoice preferences, lets the user pick an invoice option in an
 * expandable list, and writes everything back on Continue. The adapter holds the selected option;
 * the company fields are shown only while the business-number option is chosen, and showCompany
 * runs after every selection and once at start to keep the view in step. Cancel finishes with
 * RESULT_CANCELED and stores nothing.
 */
package com.dalbevio.watch.account;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.watch.R;
import com.dalbevio.watch.widget.TWTaxExpandableListAdapter;

/**
 * The Taiwan tax invoice form shown before paying: the buyer's name, e-mail and address and how the
 * invoice is issued (donated, without or with a business number). The answers are kept in the
 * preferences, where the payment reads them, and the form closes with RESULT_OK.
 */
public class TWTaxForm extends Fragment {

    /**
     * The adapter's option index for an invoice with a business number; the other options need no
     * company data.
     */
    private static final int OPTION_WITH_BUSINESS = 2;

    private TWTaxExpandableListAdapter mAdapter;
    private EditText mName, mEmail, mAddress, mCity, mZip, mCompanyNumber, mCompanyName;
    private View mCompany;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.include_taxtaiwan, container, false);
        final Activity activity = getActivity();
        mName = (EditText) root.findViewById(R.id.txtax_name);
        mEmail = (EditText) root.findViewById(R.id.txtax_email);
        mAddress = (EditText) root.findViewById(R.id.card_address1);
        mCity = (EditText) root.findViewById(R.id.card_city);
        mZip = (EditText) root.findViewById(R.id.card_zip);
        mCompanyNumber = (EditText) root.findViewById(R.id.twtax_unifiedcompanynumber);
        mCompanyName = (EditText) root.findViewById(R.id.twtax_companyname);
        mCompany = root.findViewById(R.id.taxCompanyContainer);
        // The shared address layout has a country field that this form does not use.
        root.findViewById(R.id.lbl_card_country).setVisibility(View.GONE);
        root.findViewById(R.id.country).setVisibility(View.GONE);

        mName.setText(PreferenceUtils.getInvoiceUserName(activity));
        mEmail.setText(PreferenceUtils.getInvoiceEmailAddr(activity));
        mAddress.setText(PreferenceUtils.getInvoiceAddr(activity));
        mCity.setText(PreferenceUtils.getInvoiceCity(activity));
        mZip.setText(PreferenceUtils.getInvoiceZip(activity));
        mCompanyNumber.setText(PreferenceUtils.getInvoiceUnifiedBusinessNum(activity));
        mCompanyName.setText(PreferenceUtils.getInvoiceCompanyName(activity));

        ExpandableListView options = (ExpandableListView) root.findViewById(R.id.exp_list_view);
        mAdapter = new TWTaxExpandableListAdapter(activity, R.layout.tw_tax_options_item_layout);
        ExpandableListView.OnGroupClickListener select = new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The adapter learns the choice first, so showCompany reads the new selection.
                mAdapter.ItemSelected(groupPosition);
                mAdapter.notifyDataSetChanged();
                showCompany();
                // Returning true consumes the click, so the group does not expand or collapse.
                return true;
            }
        };
        mAdapter.setOnGroupClickListener(select);
        options.setOnGroupClickListener(select);
        options.setAdapter(mAdapter);
        // Matches the company fields to the option the adapter starts with, before any click.
        showCompany();

        root.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });
        root.findViewById(R.id.button_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return root;
    }

    /** The business number and company name belong to the invoice with a business number only. */
    private void showCompany() {
        mCompany.setVisibility(mAdapter.getInvoiceLastSelectedOption() == OPTION_WITH_BUSINESS ? View.VISIBLE : View.GONE);
    }

    private void save() {
        Activity activity = getActivity();
        int option = mAdapter.getInvoiceLastSelectedOption();
        // Only the business-number option requires fields, and both company fields must be
        // non-empty after trimming; the other fields may stay empty.
        if (option == OPTION_WITH_BUSINESS && (text(mCompanyNumber).length() == 0 || text(mCompanyName).length() == 0)) {
            Toast.makeText(activity, getString(R.string.twtax_unifiedcompanynumber) + " "
                    + getString(R.string.card_field_empty_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        PreferenceUtils.setInvoiceUserName(activity, text(mName));
        PreferenceUtils.setInvoiceEmailAddr(activity, text(mEmail));
        PreferenceUtils.setInvoiceAddr(activity, text(mAddress));
        PreferenceUtils.setInvoiceCity(activity, text(mCity));
        PreferenceUtils.setInvoiceZip(activity, text(mZip));
        // The company fields are stored even while hidden, so their text is kept for the next time
        // the business option is chosen.
        PreferenceUtils.setInvoiceUnifiedBusinessNum(activity, text(mCompanyNumber));
        PreferenceUtils.setInvoiceCompanyName(activity, text(mCompanyName));
        PreferenceUtils.setInvoiceLastSelectedOption(activity, option);
        // Set to true on every save that passes the check.
        PreferenceUtils.setIsInvoiceFilledFirstTime(activity, true);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private static String text(EditText field) {
        // Trimmed, so a field of only spaces counts as empty in the check and is stored as an
        // empty string.
        return field.getText().toString().trim();
    }
}
