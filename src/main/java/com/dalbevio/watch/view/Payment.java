/*
 * Pays for one licence of one item, identified by the arguments that MovieDetailFgm.purchase
 * builds. The four server calls share one callback, and mTask records which call is running: the
 * callback uses it to pick the loading text and onResult to decide the next step. The steps are
 * payment methods, then optionally a voucher redemption that reloads the methods, then the grant,
 * then a reload of the user's licences before the success screen. The selection rules and the
 * amounts shown are recomputed in refreshDataAfterInteraction after every change to mItems.
 */
package com.dalbevio.watch.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcFooterButton;
import com.htc.widget.HtcListItem2LineStamp;
import com.htc.widget.HtcListItem2LineText;
import com.htc.widget.HtcListItemSeparator;
import com.htc.widget.HtcListView;
import com.dalbevio.engine.datatypes.PaymentResult;
import com.dalbevio.engine.interfaces.datatypes.ICreditCard;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.interfaces.datatypes.IPaymentOption;
import com.dalbevio.engine.interfaces.datatypes.ITerritory;
import com.dalbevio.engine.interfaces.datatypes.ITransaction;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.configuration.AccountPreferenceUtils;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.watch.R;
import com.dalbevio.watch.activity.AuthenticatorAccountSignInAct;
import com.dalbevio.watch.activity.DownloadInterfaceAct;
import com.dalbevio.watch.activity.EditCardAct;
import com.dalbevio.watch.activity.TWTaxFormAct;
import com.dalbevio.watch.adapters.PaymentMethodsAdapter;
import com.dalbevio.watch.model.MediaStoreFgmHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pays for one licence of an item: the price, the user's cards, vouchers and other payment methods
 * of that licence with what each takes off, the amount left to pay, adding or editing a card,
 * redeeming a voucher, the Taiwan tax form, and the licence grant. A granted licence leads to the
 * payment success screen.
 */
public class Payment extends MediaStoreFgmHelper {

    /**
     * These request codes come back in onActivityResult: the tax form leads to pay(), and any
     * other RESULT_OK reloads the payment methods.
     */
    private static final int REQUEST_SIGN_IN = 1;
    private static final int REQUEST_CARD = 2;
    private static final int REQUEST_TW_TAX = 3;
    private static final int DIALOG_REDEEM_VOUCHER = 41;

    /**
     * mTask holds the running call; the shared callback reads it both before and after the call,
     * so only one call is meant to be running at a time.
     */
    private static final int TASK_METHODS = 0;
    private static final int TASK_VOUCHER = 1;
    private static final int TASK_GRANT = 2;
    private static final int TASK_LICENSES = 3;

    /**
     * Key patterns for the grant request: the Taiwan tax fields take a field name, and the payment
     * methods take an index.
     */
    private static final String TWTAX = "additional_data[twtax][%s]";
    private static final String PAYMENT_METHOD = "payment_methods[%d]";

    /** One row of the list: a card, voucher or other method, or the add-card / redeem-voucher rows. */
    public static class PaymentListItem {
        /**
         * Cards, vouchers and other methods come from the server; the last two kinds are fixed
         * rows that open a screen or dialog when tapped.
         */
        public enum paymentType {
            creditCard, voucher, otherMethod, addCardButton, redeemVoucherButton
        }

        public paymentType type;
        /**
         * amountText is the voucher's value shown on its row; amountDeducted is what it takes off
         * the price right now, or null when it is not selected.
         */
        public String title, subtext, amountText, amountDeducted;
        /**
         * isActive lets a tap toggle the row; isPrimary marks a method that pays the whole
         * remainder; isExclusive marks one that cannot be combined with any other.
         */
        public boolean isSelected, isActive, isExclusive, isPrimary;
        /**
         * The server id sent in the grant request and, for a card, passed to the card editor.
         */
        String id;
        /**
         * The amount a voucher takes off; it is 0 when the server gives no value.
         */
        double value;

        PaymentListItem(paymentType type, String id, String title) {
            this.type = type;
            this.id = id;
            this.title = title;
        }
    }

    /** 0: the price and separator rows head the list and cannot be tapped; 1: no header rows. */
    public int mode = 0;
    /**
     * Built once in onCreateView; refreshDataAfterInteraction rewrites the price row's texts after
     * every change.
     */
    public View priceItem;
    public View separator;

    private final List<PaymentListItem> mItems = new ArrayList<PaymentListItem>();
    private PaymentMethodsAdapter mAdapter;
    private HtcListView mList;
    private TextView mEmptyText;
    private HtcFooterButton mCancelButton;
    private HtcFooterButton mContinueButton;
    private EditText mVoucherCode;

    private int mItemId;
    private int mLicenseId;
    private ILicense mLicense;
    private ITransaction mTransaction;
    /**
     * One of the TASK_ constants, set just before each server call.
     */
    private int mTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        // These keys match those written by MovieDetailFgm.purchase; without the item the licence
        // stays null and the pay button stays disabled.
        mItemId = args.getInt("bundle_key_item_id", -1);
        mLicenseId = args.getInt("bundle_key_selected_license_id", -1);
        IItem item = (IItem) args.getSerializable("KEY_BUNDLE_ITEM");
        mLicense = item != null ? item.getLicenseById(mLicenseId) : null;

        View root = inflater.inflate(R.layout.payment, container, false);
        mList = (HtcListView) root.findViewById(R.id.listView);
        mEmptyText = (TextView) root.findViewById(R.id.emptyListText);
        mCancelButton = (HtcFooterButton) root.findViewById(R.id.payment_button_cancel);
        mContinueButton = (HtcFooterButton) root.findViewById(R.id.payment_button_continue);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In Taiwan the tax form comes first, and pay() runs only when that form returns
                // RESULT_OK.
                ITerritory territory = PreferenceUtils.getTerritory(mContext);
                if (territory != null && "TW".equalsIgnoreCase(territory.getIso())) {
                    startActivityForResult(new Intent(mContext, TWTaxFormAct.class), REQUEST_TW_TAX);
                } else {
                    pay();
                }
            }
        });

        priceItem = inflater.inflate(R.layout.payment_option_item, mList, false);
        // The price row reuses the option layout but has no checkbox, since it cannot be selected.
        priceItem.findViewById(R.id.creditCheckbox).setVisibility(View.GONE);
        separator = new HtcListItemSeparator(mContext);
        ((HtcListItemSeparator) separator).setText(0, R.string.card_lbl_select);

        mAdapter = new PaymentMethodsAdapter(mContext, this, R.layout.payment_option_item, mItems, true);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new HtcAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id) {
                // In mode 0 the price and separator rows take list positions 0 and 1, so position
                // 2 maps to mItems index 0, and taps on the header rows become -2 and -1, which
                // onRowClick ignores.
                onRowClick(mode == 1 ? position : position - 2);
            }
        });
        // Before the methods arrive the list is empty, so this fills the price row and disables
        // the pay button until the amount left reaches zero.
        refreshDataAfterInteraction(-1);
        loadPaymentMethods();
        return root;
    }

    private void onRowClick(int pos) {
        // Guards against header taps shifted below zero and against positions beyond the list.
        if (pos < 0 || pos >= mItems.size()) {
            return;
        }
        PaymentListItem po = mItems.get(pos);
        switch (po.type) {
        case addCardButton:
            startActivityForResult(new Intent(mContext, EditCardAct.class), REQUEST_CARD);
            break;
        case creditCard:
            // Tapping a card opens the editor for that card; any RESULT_OK reloads the methods.
            startActivityForResult(new Intent(mContext, EditCardAct.class).putExtra("card_id", po.id), REQUEST_CARD);
            break;
        case redeemVoucherButton:
            showMyDialog(DIALOG_REDEEM_VOUCHER);
            break;
        default:
            // Vouchers and other methods toggle only when the server marked them valid; taps on
            // invalid ones do nothing.
            if (po.isActive) {
                po.isSelected = !po.isSelected;
                refreshDataAfterInteraction(pos);
            }
            break;
        }
    }

    /** The footer's left button, disabled while a payment is being made. */
    public void enableLeftButton() {
        if (mCancelButton != null) {
            mCancelButton.setEnabled(true);
        }
    }

    /** The amount the selected vouchers leave to pay; nothing once a card or primary method pays the rest. */
    public double getAmountLeftToPay() {
        // The price counts as 0 when there is no licence or no price; with a price of 10 and
        // selected vouchers of 4 and 3, 3 is left, and with vouchers of 8 and 5 the result is
        // clamped to 0.
        double left = mLicense != null && mLicense.getPrice() != null ? mLicense.getPrice() : 0;
        for (PaymentListItem po : mItems) {
            // Any selected primary method pays the rest, so the result is 0 no matter where that
            // method sits in the list.
            if (po.isSelected && po.isPrimary) {
                return 0;
            }
            if (po.isSelected) {
                left -= po.value;
            }
        }
        return Math.max(left, 0);
    }

    /**
     * After the item at pos changed its selection: only one primary method pays the rest and an
     * exclusive one pays alone; then the deductions, the amount left and the pay button follow.
     */
    public void refreshDataAfterInteraction(int pos) {
        PaymentListItem changed = pos >= 0 && pos < mItems.size() ? mItems.get(pos) : null;
        // The rules apply only when a row has just been selected: another primary is cleared when
        // the new one is primary, every other row is cleared when the new one is exclusive, and
        // any selected exclusive row is cleared by a new selection. Deselecting a row changes
        // nothing else.
        if (changed != null && changed.isSelected) {
            for (PaymentListItem po : mItems) {
                if (po != changed && ((changed.isPrimary && po.isPrimary) || changed.isExclusive || po.isExclusive)) {
                    po.isSelected = false;
                }
            }
        }
        // Vouchers take off what they can in list order: with a price of 10 and selected vouchers
        // of 6 and 7, the first shows -6.00 and the second -4.00, capped by the 4 still left.
        double left = mLicense != null && mLicense.getPrice() != null ? mLicense.getPrice() : 0;
        for (PaymentListItem po : mItems) {
            if (po.type == PaymentListItem.paymentType.voucher) {
                po.amountDeducted = po.isSelected ? "-" + money(Math.min(po.value, left)) : null;
                left -= po.isSelected ? Math.min(po.value, left) : 0;
            }
        }
        // The price row's title comes from the preferences when one is stored, and otherwise from
        // the licence name.
        String title = PreferenceUtils.getPaymentMethodPriceTitle(mContext);
        HtcListItem2LineText price = (HtcListItem2LineText) priceItem.findViewById(R.id.creditCardInfoText);
        price.setPrimaryText(title != null ? title : mLicense != null ? mLicense.getName() : "");
        price.setSecondaryText(mLicense != null ? money(mLicense.getPrice()) : "");
        ((HtcListItem2LineStamp) priceItem.findViewById(R.id.priceText)).setSecondaryText(
                getString(R.string.payment_desc, money(getAmountLeftToPay())));
        // Paying needs a licence, no grant in progress, and nothing left to pay; 0.001 absorbs
        // rounding from the double subtraction.
        mContinueButton.setEnabled(mTask != TASK_GRANT && mLicense != null && getAmountLeftToPay() <= 0.001);
        mAdapter.notifyDataSetChanged();
    }

    private String money(double value) {
        // The licence's currency string is used as the format pattern into which the amount is
        // put; without one, "%s" leaves just the number.
        String currency = mLicense != null && mLicense.getCurrency() != null ? mLicense.getCurrency() : "%s";
        // Locale.US keeps a dot as the decimal separator in the amount whatever the device locale
        // is: 4 becomes "4.00".
        return String.format(currency, String.format(Locale.US, "%.2f", value));
    }

    // ---- server calls ----

    private void loadPaymentMethods() {
        // mTask is set before the call so the callback shows the card-info loading text and
        // onResult builds the method rows.
        mTask = TASK_METHODS;
        try {
            mCurrentTaskUUID = getGatewayProxy().getPaymentGateway().getPaymentMethods(userId(), mItemId, mLicenseId,
                    null, callback, mContext);
        } catch (Exception e) {
            // A call that cannot start gets an error dialog, and no callback follows.
            showErrorDialog(null);
        }
    }

    private void redeemVoucher(String code) {
        mTask = TASK_VOUCHER;
        try {
            mCurrentTaskUUID = getGatewayProxy().getPaymentGateway().redeemVoucher(userId(), code, callback, mContext);
        } catch (Exception e) {
            showErrorDialog(null);
        }
    }

    /** Asks for the licence with the ticked cards, vouchers and methods, and in Taiwan the invoice option of the tax form. */
    private void pay() {
        // keys and values are parallel lists turned into the two arrays of the grant request; item
        // and licence come first.
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        keys.add("itemID");
        values.add("" + mItemId);
        keys.add("licenseId");
        values.add("" + mLicenseId);
        for (PaymentListItem po : mItems) {
            if (po.isSelected) {
                // The index is the size of keys at that point, so with the two fixed keys first,
                // two selected methods become payment_methods[2] and payment_methods[3].
                keys.add(String.format(Locale.US, PAYMENT_METHOD, keys.size()));
                values.add(po.id);
            }
        }
        ITerritory territory = PreferenceUtils.getTerritory(mContext);
        if (territory != null && "TW".equalsIgnoreCase(territory.getIso())) {
            // The three tax flags mark the last selected option with "1": option 1 gives 0, 1, 0.
            // Only option 2 also sends the company number and name.
            int option = PreferenceUtils.getInvoiceLastSelectedOption(mContext);
            String[] options = {"twtax_donategenesis", "twtax_invoicewithoutbusiness", "twtax_invoicewithbusiness"};
            for (int i = 0; i < options.length; i++) {
                keys.add(String.format(TWTAX, options[i]));
                values.add(i == option ? "1" : "0");
            }
            if (option == 2) {
                keys.add(String.format(TWTAX, "twtax_unifiedcompanynumber"));
                values.add(PreferenceUtils.getInvoiceUnifiedBusinessNum(mContext));
                keys.add(String.format(TWTAX, "twtax_companyname"));
                values.add(PreferenceUtils.getInvoiceCompanyName(mContext));
            }
        }
        // With TASK_GRANT set, refreshDataAfterInteraction keeps the pay button disabled until
        // paymentEnded resets mTask.
        mTask = TASK_GRANT;
        mCancelButton.setEnabled(false);
        mContinueButton.setEnabled(false);
        try {
            mCurrentTaskUUID = getGatewayProxy().getPaymentGateway().grantLicense(userId(),
                    keys.toArray(new String[keys.size()]), values.toArray(new String[values.size()]), callback, mContext);
        } catch (Exception e) {
            // If the grant cannot start, the buttons come back before the error shows.
            paymentEnded();
            showErrorDialog(null);
        }
    }

    /** The new licence is read into the user's licences before the success screen shows it. */
    private void loadUserLicenses() {
        // When the grant succeeds, the user's licences are fetched so the new one is known before
        // the success screen opens.
        mTask = TASK_LICENSES;
        try {
            mCurrentTaskUUID = getGatewayProxy().getUserDataGateway().getUserLicensePresentations(userId(), false, null,
                    callback, mContext);
        } catch (Exception e) {
            // A failure here still leads to the success screen, because the licence has already
            // been granted.
            showPaymentSuccess();
        }
    }

    private void showPaymentSuccess() {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key_item_id", mItemId);
        bundle.putInt("bundle_key_selected_license_id", mLicenseId);
        // mTransaction was set in onResult when the grant succeeded, which is the only path to
        // this method.
        bundle.putInt("bundle_key_user_license_id", mTransaction.getUserLicenseId());
        bundle.putSerializable("transaction", (Serializable) mTransaction);
        ITerritory territory = PreferenceUtils.getTerritory(mContext);
        if (territory != null && "TW".equalsIgnoreCase(territory.getIso())) {
            int option = PreferenceUtils.getInvoiceLastSelectedOption(mContext);
            bundle.putString(String.format(TWTAX, "twtax_donategenesis"), option == 0 ? "1" : "0");
            bundle.putString(String.format(TWTAX, "twtax_invoicewithoutbusiness"), option == 1 ? "1" : "0");
            bundle.putString(String.format(TWTAX, "twtax_invoicewithbusiness"), option == 2 ? "1" : "0");
        }
        startActivity(new Intent(mContext, DownloadInterfaceAct.class).putExtras(bundle));
        // Returns RESULT_OK to the activity that opened the payment, then closes it.
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    private void paymentEnded() {
        // Resetting mTask lets refreshDataAfterInteraction enable the pay button again when
        // nothing is left to pay.
        mTask = TASK_METHODS;
        enableLeftButton();
        refreshDataAfterInteraction(-1);
    }

    private String userId() {
        return AccountPreferenceUtils.getUserId(mContext);
    }

    /**
     * Used by all four calls: before each it shows dialog 4 with text chosen from mTask, and after
     * each it closes that dialog, clears the task id and hands the result to onResult, but only
     * while the fragment is attached.
     */
    private final UICallbackBuilder.UICallback callback = new UICallbackBuilder()
            .withOnPreExecuteCallbackEvent(new UICallbackBuilder.OnPreExecuteCallbackEvent() {
                @Override
                public void dispatch(Constants.ServiceCallType callType) {
                    if (isAttached()) {
                        customizeLoadingDialog(getString(mTask == TASK_GRANT || mTask == TASK_LICENSES
                                ? R.string.payment_processing
                                : mTask == TASK_VOUCHER ? R.string.gift_redeem_pogress : R.string.getting_card_info));
                        showMyDialog(4);
                    }
                }
            }).withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
                @Override
                public void dispatch(ITaskResultSummary summary) {
                    if (isAttached()) {
                        dismissMyDialog(4);
                        mCurrentTaskUUID = null;
                        onResult(summary);
                    }
                }
            }).build();

    private void onResult(ITaskResultSummary summary) {
        // A null summary counts as a system error.
        Constants.TaskResult result = summary != null ? summary.getTaskResult() : Constants.TaskResult.SYSTEM_ERROR;
        // The licence reload ends in the success screen whatever its result.
        if (mTask == TASK_LICENSES) {
            showPaymentSuccess();
            return;
        }
        if (result == Constants.TaskResult.NO_ERROR) {
            switch (mTask) {
            case TASK_METHODS:
                showPaymentMethods((PaymentResult) summary.getContent());
                break;
            case TASK_VOUCHER:
                Toast.makeText(mContext, R.string.gift_redeem_code_success, Toast.LENGTH_SHORT).show();
                loadPaymentMethods();
                break;
            case TASK_GRANT:
                // Kept for showPaymentSuccess, which reads the user licence id from it.
                mTransaction = (ITransaction) summary.getContent();
                loadUserLicenses();
                break;
            }
            return;
        }
        // A failed grant re-enables the buttons before the sign-in screen or error dialog appears.
        if (mTask == TASK_GRANT) {
            paymentEnded();
        }
        switch (result) {
        case INVALID_TOKEN:
        case NEED_ITOKEN:
        case NEED_CONFIRMATION:
        case NEED_LOGIN:
        case NO_ACCOUNT:
            // Account problems open sign-in, confirming the current user when a verified id
            // exists; returning with RESULT_OK reloads the methods and does not repeat the
            // payment.
            Intent signIn = new Intent(mContext, AuthenticatorAccountSignInAct.class);
            signIn.putExtra("com.dalbevio.watch.auth.PARAM_UPDATECREDENTIALS", false);
            if (isVerifyUserIDAvailable()) {
                signIn.putExtra("com.dalbevio.watch.auth.PARAM_CONFIRMUSER", true);
                signIn.putExtra("com.dalbevio.watch.auth.ACCOUNT_USERNAME", userId());
            }
            startActivityForResult(signIn, REQUEST_SIGN_IN);
            break;
        default:
            showApropriateDialog(result, summary != null ? summary.getMessageText() : null, false, null);
            break;
        }
    }

    /** Rows: the cards, the vouchers and other methods of the licence, then adding a card and redeeming a voucher. */
    private void showPaymentMethods(PaymentResult methods) {
        mItems.clear();
        if (methods != null && methods.getCreditCardList() != null) {
            for (ICreditCard card : methods.getCreditCardList()) {
                PaymentListItem po = new PaymentListItem(PaymentListItem.paymentType.creditCard, card.getId(),
                        card.getNumber());
                po.subtext = card.getCardHolder() + " " + card.getExpiryDate();
                // Cards are always active and primary, so selecting one clears any other card or
                // primary method.
                po.isActive = po.isPrimary = true;
                po.isSelected = card.isPreselected();
                mItems.add(po);
            }
        }
        if (methods != null && methods.getPaymentOptionList() != null) {
            for (IPaymentOption option : methods.getPaymentOptionList()) {
                // An option is a voucher only when its type is "voucher", ignoring case; other
                // options are always primary.
                boolean voucher = "voucher".equalsIgnoreCase(option.getType());
                PaymentListItem po = new PaymentListItem(voucher ? PaymentListItem.paymentType.voucher
                        : PaymentListItem.paymentType.otherMethod, option.getId(), option.getName());
                po.value = option.getValue() != null ? option.getValue() : 0;
                po.amountText = voucher ? money(po.value) : null;
                // An option that is not valid for this licence shows the server's explanation and
                // cannot be selected, even when it arrives preselected.
                po.subtext = option.isValid() ? null : option.getInvalidForLicenseExplanation();
                po.isActive = option.isValid();
                po.isPrimary = !voucher || option.isPrimary();
                po.isExclusive = option.isExclusive();
                po.isSelected = po.isActive && option.isPreselected();
                mItems.add(po);
            }
        }
        mItems.add(new PaymentListItem(PaymentListItem.paymentType.addCardButton, null,
                getString(R.string.card_lbl_add_title)));
        mItems.add(new PaymentListItem(PaymentListItem.paymentType.redeemVoucherButton, null,
                getString(R.string.gift_redeem_code)));
        // The two button rows are always present, so more than two rows means at least one real
        // method.
        mEmptyText.setVisibility(mItems.size() > 2 ? View.GONE : View.VISIBLE);
        // No position is passed, so preselections stand as the server sent them, without the
        // exclusivity rules.
        refreshDataAfterInteraction(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_REDEEM_VOUCHER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.voucher_view, null);
            mVoucherCode = (EditText) view.findViewById(R.id.redeem_dialog_edit_text_id);
            return new HtcAlertDialog.Builder(mActivity).setTitle(R.string.gift_redeem_code).setView(view)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The field is cleared at once so the dialog opens empty next time; an
                            // empty or blank code shows an error instead of calling the server.
                            String code = mVoucherCode.getText().toString().trim();
                            mVoucherCode.setText("");
                            if (code.length() == 0) {
                                showErrorDialog(getString(R.string.gift_redeem_code_empty));
                            } else {
                                redeemVoucher(code);
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
        }
        // Other dialog ids, including the loading dialog, are left to the base class.
        return super.onCreateDialog(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TW_TAX) {
            // Cancelling the tax form leaves the payment as it was, with nothing sent.
            if (resultCode == Activity.RESULT_OK) {
                pay();
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // a card added, changed or deleted, or the user signed in again
            loadPaymentMethods();
        }
    }
}
