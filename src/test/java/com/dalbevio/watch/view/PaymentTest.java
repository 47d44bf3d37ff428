/*
 * Runs the payment screens under Robolectric against a store server started anew for each test,
 * with a new registered and signed-in user whose auth token is also stored in this test's
 * AccountManager. Tests enter data through views and click buttons and dialog buttons. They wait
 * for asynchronous results with waitFor, then check cards, transactions and licences through the
 * gateway itself. setBillingPaid toggles whether the server accepts payments, and it is reset
 * after every test. The payment list is read by position: the price and separator come first, then
 * the payment rows, each a two-line item.
 */
package com.dalbevio.watch.view;

import static com.dalbevio.watch.TestServer.call;
import static com.dalbevio.watch.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.htc.widget.HtcListItem2LineText;
import com.dalbevio.database.CacheContentProvider;
import com.dalbevio.database.tablebuilders.CreditCardsDataTableBuilder;
import com.dalbevio.dlmgr.DownloadManager;
import com.dalbevio.dlmgr.iface.IDownload;
import com.dalbevio.engine.authenticator.WatchAuthenticator;
import com.dalbevio.engine.datatypes.PaymentResult;
import com.dalbevio.engine.interfaces.datatypes.ICreditCard;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.ITransaction;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.configuration.AccountPreferenceUtils;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.interfaces.IGateway;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.stubs.server.StoreServer;
import com.dalbevio.watch.R;
import com.dalbevio.watch.TestServer;
import com.dalbevio.watch.account.EditCard;
import com.dalbevio.watch.activity.DownloadInterfaceAct;
import com.dalbevio.watch.activity.EditCardAct;
import com.dalbevio.watch.activity.PaymentAct;
import com.dalbevio.watch.activity.TWTaxFormAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/**
 * Payment against the store server replacement, for a new user each test: a credit card added
 * (refused first), edited and deleted; a voucher redeemed on the payment page; a payment refused
 * while billing is unpaid, then paid and shown as successful; the Taiwan tax form.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Item 1001, with licence 11 for buying and 12 for renting, as passed to the payment screen
     * and the gateway.
     */
    private static final int FILM = 1001;
    private static final int BUY = 11;
    private static final int RENT = 12;

    private Context mContext;
    private IGateway mGateway;
    /**
     * This test's own server, started in signUp.
     */
    private StoreServer mServer;
    private String mUser;

    @Before
    public void signUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Clears the static agent, then asks for it again with this test's context before the app
        // makes any request.
        Field agent = NetworkAgent.class.getDeclaredField("self");
        agent.setAccessible(true);
        agent.set(null, null);
        NetworkAgent.getAgent(mContext);
        mServer = TestServer.start();
        TestServer.pointApp(mContext);
        mGateway = Gateway.getInstance(mContext);
        call(cb -> mGateway.getApplicationRemoteSettings(null, Configuration.getInstance(mContext), cb, mContext));
        call(cb -> mGateway.getTerritory(null, cb, mContext));
        // Unlike the remote settings and territory, the catalog load is asserted to succeed.
        assertEquals(Constants.TaskResult.NO_ERROR, call(cb -> mGateway.getCatalog(null, cb, mContext)).getTaskResult());

        // a new user, signed in with an account in this test's AccountManager
        WatchAuthenticator auth = WatchAuthenticator.getInstance(mContext);
        Field accounts = WatchAuthenticator.class.getDeclaredField("mAccountManager");
        accounts.setAccessible(true);
        accounts.set(auth, AccountManager.get(mContext));
        auth.resetAccount();
        // nanoTime gives each test a new user address.
        mUser = "payer" + System.nanoTime() + "@example.com";
        assertEquals(Constants.TaskResult.NO_ERROR, call(cb -> mGateway.register(mUser, "secret123", cb, mContext)).getTaskResult());
        assertEquals(Constants.TaskResult.NO_ERROR, call(cb -> mGateway.login(mUser, "secret123", cb, mContext)).getTaskResult());
        AccountPreferenceUtils.setUserId(mContext, mUser);
        // what the system's AccountManager hands out through the app's AccountAuthenticator
        AccountManager am = AccountManager.get(mContext);
        // The token is stored under the type ah with the authenticator's current value, so
        // AccountManager hands out the value from this login.
        am.setAuthToken(am.getAccountsByType("com.dalbevio.watch.auth")[0], "ah", auth.getTokenValue());

        // Registers a download manager binder, so that screens calling bindService get this
        // instance.
        Intent intent = new Intent(IDownload.class.getCanonicalName());
        DownloadManager service = Robolectric.buildService(DownloadManager.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(mContext, DownloadManager.class), service.onBind(intent));
    }

    @After
    public void billingBackToUnpaid() {
        mServer.setBillingPaid(false);
    }

    @Test
    public void cardIsRefusedThenAddedEditedAndDeleted() throws Exception {
        Activity add = Robolectric.buildActivity(EditCardAct.class, new Intent(mContext, EditCardAct.class)).setup().get();
        View save = add.findViewById(R.id.button_continue);
        // The save button's tag turns to REQUEST_ADDCARD once the screen is ready in add mode.
        waitFor(() -> EditCard.REQUEST_ADDCARD.equals(save.getTag()));
        type(add, R.id.cardholder_fullname, "Vera Payer");
        type(add, R.id.card_city, "Springfield");
        type(add, R.id.county, "IL");
        type(add, R.id.card_zip, "62701");

        // the expiry comes from the date picker
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        add.findViewById(R.id.spinner_date).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The DatePicker is found by a tree search of the dialog; only month and year are kept:
        // May shows as 5/year in the spinner and is stored as 05/year.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(year, Calendar.MAY, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/" + year, ((Spinner) add.findViewById(R.id.spinner_date)).getAdapter().getItem(0));

        // refused: an empty address, then a number failing the card check
        String addressEmpty = add.getString(R.string.card_address_address1) + " " + add.getString(R.string.card_field_empty_msg);
        String badNumber = add.getString(R.string.please_enter_a_valid) + " "
            + add.getString(R.string.card_detail_number_validation_msg);
        // A valid number with the first address line still empty fails on the address.
        type(add, R.id.card_number, "4111111111111111");
        save.performClick();
        assertEquals(addressEmpty, latestMessage());
        type(add, R.id.card_address1, "1 Main Street");
        // Only the last digit changes, and the number check refuses it; that message ends with a
        // period and a space.
        type(add, R.id.card_number, "4111111111111112");
        save.performClick();
        assertEquals(badNumber + ". ", latestMessage());
        assertFalse(add.isFinishing());

        // With the number restored the save goes through: the screen finishes with RESULT_OK, and
        // the server keeps the card masked to its last four digits.
        type(add, R.id.card_number, "4111111111111111");
        save.performClick();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        ICreditCard card = cards().get(0);
        assertEquals("************1111", card.getNumber());
        assertEquals(String.format("05/%d", year), card.getExpiryDate());

        // card_id opens the screen in edit mode, marked by the REQUEST_SAVECARD tag, with the
        // stored fields filled in.
        Intent editIntent = new Intent(mContext, EditCardAct.class).putExtra("card_id", card.getId());
        Activity edit = Robolectric.buildActivity(EditCardAct.class, editIntent).setup().get();
        View saveChanges = edit.findViewById(R.id.button_continue);
        waitFor(() -> EditCard.REQUEST_SAVECARD.equals(saveChanges.getTag()));
        assertEquals("Vera Payer", ((TextView) edit.findViewById(R.id.cardholder_fullname)).getText().toString());
        type(edit, R.id.card_city, "Shelbyville");
        saveChanges.performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Shelbyville", cards().get(0).getCity());

        // The same intent, opened again, offers deletion through the cancel button, tagged
        // REQUEST_DELETECARD.
        Activity delete = Robolectric.buildActivity(EditCardAct.class, editIntent).setup().get();
        View deleteButton = delete.findViewById(R.id.button_cancel);
        waitFor(() -> EditCard.REQUEST_DELETECARD.equals(deleteButton.getTag()));
        deleteButton.performClick();
        waitFor(delete::isFinishing);
        assertTrue(cards().isEmpty());
    }

    @Test
    public void addCardScreenOpensWithoutAStoredTerritory() {
        // With the stored territory cleared, the add-card screen must still reach add mode and
        // stay open.
        PreferenceUtils.setTerritory(mContext, null);
        Activity add = Robolectric.buildActivity(EditCardAct.class, new Intent(mContext, EditCardAct.class)).setup().get();
        View save = add.findViewById(R.id.button_continue);
        waitFor(() -> EditCard.REQUEST_ADDCARD.equals(save.getTag()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void voucherRedeemedOnThePaymentPagePaysTheRental() {
        // Rental page: waitForRows(act, 2) waits for 4 rows, the price, the separator and two
        // payment rows, of which row 3 redeems a code.
        Activity act = openPayment(RENT);
        ListView list = waitForRows(act, 2);
        assertEquals(mContext.getString(R.string.gift_redeem_code), title(list, 3));
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Dialog redeem = ShadowDialog.getLatestDialog();
        ((EditText) redeem.findViewById(R.id.redeem_dialog_edit_text_id)).setText("movienight");
        ((AlertDialog) redeem).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Redeeming adds the voucher as row 2, making 5 rows; the code typed in lower case is
        // shown in upper case.
        waitForRows(act, 3);

        assertEquals("Voucher MOVIENIGHT", title(list, 2));
        assertEquals("$5.00", ((TextView) ((HtcListItem2LineText) list.getAdapter().getView(2, null, list)
            .findViewById(R.id.creditCardInfoText)).getChildAt(1)).getText().toString());
        // on the purchase page the voucher doesn't cover the price and its row is disabled; the add-card
        // row drawn over that row is enabled again
        ListView buyList = waitForRows(openPayment(BUY), 3);
        // Row 3 is drawn into the recycled view of row 2, the disabled voucher row, so the
        // add-card text must come out enabled again.
        View addCard = buyList.getAdapter().getView(3, buyList.getAdapter().getView(2, null, buyList), buyList);
        assertTrue(addCard.findViewById(R.id.creditCardInfoText).isEnabled());
        // The fragment is read from the rental page; the 3.98 bound stands for the 3.99 rental
        // price still unpaid.
        Payment payment = payment(act);
        assertTrue(payment.getAmountLeftToPay() > 3.98);
        assertFalse(act.findViewById(R.id.payment_button_continue).isEnabled());
        // Ticking the voucher's checkbox applies it, leaving 0 to pay and enabling continue.
        list.getAdapter().getView(2, null, list).findViewById(R.id.creditCheckbox).performClick();
        assertEquals(0, payment.getAmountLeftToPay(), 0.001);
        assertTrue(act.findViewById(R.id.payment_button_continue).isEnabled());

        // the voucher pays the rental and is used up
        mServer.setBillingPaid(true);
        act.findViewById(R.id.payment_button_continue).performClick();
        waitFor(act::isFinishing);
        ITransaction transaction = (ITransaction) shadowOf(act).getNextStartedActivity().getSerializableExtra("transaction");
        assertEquals(3.99, transaction.getVoucherAmount(), 0.001);
        assertEquals(0, transaction.getCredidCardAmount(), 0.001);
        // Afterwards the gateway returns a null payment option list for the rental.
        assertNull(((PaymentResult) call(cb -> mGateway.getPaymentGateway().getPaymentMethods(mUser, FILM, RENT, null, cb,
            mContext)).getContent()).getPaymentOptionList());
    }

    @Test
    public void paymentIsRefusedWhileBillingIsUnpaidThenSucceeds() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        // The card is added straight through the gateway, expiring in May two years on, so the
        // page opens with it listed.
        assertEquals(Constants.TaskResult.NO_ERROR, call(cb -> mGateway.getPaymentGateway().addCreditCard(mUser, "",
            "Vera Payer", "1 Main Street", "Springfield", "IL", "US", "62701", "", "4111111111111111", 5, year,
            cb, mContext)).getTaskResult());
        Activity act = openPayment(BUY);
        // Buy page with three payment rows; the card, shown by its masked number, is row 2.
        ListView list = waitForRows(act, 3);
        assertEquals("************1111", title(list, 2));
        // drawn over a recycled add-card row, the card row keeps its holder and expiry line
        View recycled = list.getAdapter().getView(2, list.getAdapter().getView(3, null, list), list);
        assertEquals(View.VISIBLE, ((HtcListItem2LineText) recycled.findViewById(R.id.creditCardInfoText)).getChildAt(1)
            .getVisibility());
        View pay = act.findViewById(R.id.payment_button_continue);
        assertTrue(pay.isEnabled());

        // Unpaid billing declines the payment: the error dialog shows, the page stays open and Pay
        // stays enabled for another try.
        pay.performClick();
        waitFor(() -> "Payment declined by billing".equals(latestMessage()));
        assertFalse(act.isFinishing());
        assertTrue(pay.isEnabled());

        // Once billing is paid the same click succeeds, and the success intent carries the
        // transaction and its user licence id.
        mServer.setBillingPaid(true);
        pay.performClick();
        waitFor(act::isFinishing);
        Intent success = shadowOf(act).getNextStartedActivity();
        assertEquals(DownloadInterfaceAct.class.getName(), success.getComponent().getClassName());
        ITransaction transaction = (ITransaction) success.getSerializableExtra("transaction");
        assertEquals("1111", transaction.getLastDigits());
        int userLicense = success.getIntExtra("bundle_key_user_license_id", -1);
        assertEquals(transaction.getUserLicenseId(), userLicense);

        // the new licence is among the user's licences kept on the device (my videos)
        Object licenses = call(cb -> mGateway.getUserDataGateway().getUserLicensePresentations(mUser, true, null, cb,
            mContext)).getContent();
        // The loop ORs one check per presentation, so found is true when any of them is for FILM.
        boolean found = false;
        for (Object ulp : (List<?>) licenses) {
            found |= ((IUserLicensePresentation) ulp).getItemId() == FILM;
        }
        assertTrue(found);

        // the payment success screen with the transaction
        Activity done = Robolectric.buildActivity(DownloadInterfaceAct.class, success).setup().get();
        waitFor(() -> "The Long Road Home".equals(((TextView) done.findViewById(R.id.item_title)).getText().toString()));
        ListView summary = (ListView) done.findViewById(R.id.htc_exp_list);
        View paidWith = summary.getAdapter().getView(1, null, summary);
        assertEquals(mContext.getString(R.string.transaction_card_ending) + " 1111",
            ((TextView) ((HtcListItem2LineText) paidWith.findViewById(R.id.dlText)).getChildAt(1)).getText().toString());
    }

    @Test
    public void taiwanTaxFormShowsItsOptions() {
        Activity act = Robolectric.buildActivity(TWTaxFormAct.class).setup().get();
        ExpandableListView options = (ExpandableListView) act.findViewById(R.id.exp_list_view);
        // Three invoice options, each group row showing its resource text in this order.
        assertEquals(3, options.getExpandableListAdapter().getGroupCount());
        String[] texts = {act.getString(R.string.twtax_donategenesis), act.getString(R.string.twtax_invoiceWithOutBusiness),
            act.getString(R.string.twtax_invoiceWithBusiness)};
        for (int i = 0; i < 3; i++) {
            View row = options.getExpandableListAdapter().getGroupView(i, false, null, options);
            assertEquals(texts[i], ((TextView) row.findViewById(R.id.taxOptionName)).getText().toString());
        }
        // The company fields stay hidden until the third option's radio button is picked.
        View company = act.findViewById(R.id.taxCompanyContainer);
        assertEquals(View.GONE, company.getVisibility());
        find(options.getExpandableListAdapter().getGroupView(2, false, null, options), RadioButton.class).performClick();
        assertEquals(View.VISIBLE, company.getVisibility());

        // Continuing with the company fields empty shows a toast and keeps the screen open.
        act.findViewById(R.id.button_continue).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        // With number and name filled, the screen finishes OK and stores option index 2 and the
        // number.
        type(act, R.id.twtax_unifiedcompanynumber, "12345678");
        type(act, R.id.twtax_companyname, "Dalbevio Ltd");
        act.findViewById(R.id.button_continue).performClick();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(2, PreferenceUtils.getInvoiceLastSelectedOption(mContext));
        assertEquals("12345678", PreferenceUtils.getInvoiceUnifiedBusinessNum(mContext));
    }

    @Test
    public void aCachedCardDeletedByItsUriWithAnOrClauseLeavesTheOtherCards() {
        // Two cached card rows, both titled Visa, each at its own path under the cards URI.
        CacheContentProvider cache = CacheContentProvider.getInstance(mContext);
        Uri first = Uri.withAppendedPath(CreditCardsDataTableBuilder.CONTENT_URI, "or-first");
        Uri second = Uri.withAppendedPath(CreditCardsDataTableBuilder.CONTENT_URI, "or-second");
        for (Uri card : new Uri[] {first, second}) {
            ContentValues values = new ContentValues();
            values.put("title", "Visa");
            assertNotNull(cache.insert(card, values));
        }
        // The selection alone matches both rows, yet only the row named by the first URI goes, so
        // the URI's segment bounds the delete even with an OR in the selection.
        assertEquals(1, cache.delete(first, "title = ? OR title = ?", new String[] {"Amex", "Visa"}));
        try (Cursor left = cache.query(second, null, null, null, null)) {
            assertEquals(1, left.getCount());
        }
        // Removes the remaining row so that no card from this test stays in the cache.
        cache.delete(second, null, null);
    }

    // ---- helpers ----

    private Activity openPayment(int licenseId) {
        // A one-slot array lets the lambda store the item; only progress events whose content is
        // an IItem fill it.
        IItem[] item = new IItem[1];
        try {
            UICallbackBuilder.UICallback cb = new UICallbackBuilder().withOnProgressCallbackEvent(summary -> {
                if (summary.getContent() instanceof IItem) {
                    item[0] = (IItem) summary.getContent();
                }
            }).build();
            mGateway.getContentGateway().getItemForId(FILM, cb, mContext);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Waits for the item, which goes into the intent as KEY_BUNDLE_ITEM with the item and
        // licence ids.
        waitFor(() -> item[0] != null);
        Intent intent = new Intent(mContext, PaymentAct.class).putExtra("bundle_key_item_id", FILM)
            .putExtra("bundle_key_selected_license_id", licenseId).putExtra("KEY_BUNDLE_ITEM", (java.io.Serializable) item[0]);
        return Robolectric.buildActivity(PaymentAct.class, intent).setup().get();
    }

    private static Payment payment(Activity act) {
        // The payment page holds its fragment under id 10000.
        return (Payment) act.getFragmentManager().findFragmentById(10000);
    }

    /** The list once it holds the price, the separator and this many payment rows. */
    private static ListView waitForRows(Activity act, int rows) {
        ListView list = (ListView) act.findViewById(R.id.listView);
        // Exact count: rows + 2 covers the price and separator, e.g. 3 payment rows means 5.
        waitFor(() -> list.getAdapter().getCount() == rows + 2);
        return list;
    }

    private static String title(ListView list, int position) {
        HtcListItem2LineText text = (HtcListItem2LineText) list.getAdapter().getView(position, null, list)
            .findViewById(R.id.creditCardInfoText);
        // Child 0 is the primary line of the row's two-line text.
        return ((TextView) text.getChildAt(0)).getText().toString();
    }

    private List<ICreditCard> cards() throws Exception {
        // -1 stands for item and licence; only the card list of the result is used.
        ITaskResultSummary result = call(cb -> mGateway.getPaymentGateway().getPaymentMethods(mUser, -1, -1, null, cb, mContext));
        assertEquals(Constants.TaskResult.NO_ERROR, result.getTaskResult());
        List<ICreditCard> cards = ((PaymentResult) result.getContent()).getCreditCardList();
        // A null card list becomes an empty one, so callers can use get or isEmpty.
        return cards != null ? cards : new java.util.ArrayList<ICreditCard>();
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    private static String latestMessage() {
        // Null unless the latest dialog is a showing AlertDialog; a null message becomes the text
        // null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
            ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first search that tries the view itself, then its children in order; the first
        // match wins, and null means none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
