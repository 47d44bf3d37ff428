/*
 * Exercises the device list and the content partner editor through their activities, with the
 * shared test store server behind the gateway. setUp starts the server, replaces NetworkAgent's
 * static instance with one made for this application, then points the app at the server and keeps
 * the returned configuration for User-Agent changes. The device test registers a fresh account,
 * has the server record two handsets, and then renames, removes and refreshes them through
 * DeviceAct and the gateway. The partner tests toggle enabling in the editor and delete rows from
 * the cache provider directly. The helpers read a row by asking the list adapter for a fresh view
 * at a position.
 */
package com.dalbevio.watch.view;

import static com.dalbevio.watch.TestServer.call;
import static com.dalbevio.watch.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.widget.HtcCloseButton;
import com.htc.widget.HtcListItem2LineText;
import com.dalbevio.database.CacheContentProvider;
import com.dalbevio.database.tablebuilders.ContentPartnerDataTableBuilder;
import com.dalbevio.database.tablebuilders.ContentPartnerEnableDataTableBuilder;
import com.dalbevio.database.tablebuilders.DevicesDataTableBuilder;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IDevice;
import com.dalbevio.engine.interfaces.datatypes.ITransaction;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IContentPartner;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.configuration.AccountPreferenceUtils;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.interfaces.IGateway;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.stubs.server.StoreServer;
import com.dalbevio.watch.R;
import com.dalbevio.watch.TestServer;
import com.dalbevio.watch.activity.ContentPartnerEditorAct;
import com.dalbevio.watch.activity.DeviceAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** My devices and the content partner editor, opened through their activities, against the store server replacement. */
@RunWith(RobolectricTestRunner.class)
public class DevicesAndPartnersTest {

    private Context mContext;
    private IConfiguration mConfig;
    private IGateway mGateway;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        mContext = RuntimeEnvironment.getApplication();
        // Clearing the static self makes the getAgent call below build an agent for this
        // application instead of returning one left over from an earlier test.
        Field agent = NetworkAgent.class.getDeclaredField("self");
        agent.setAccessible(true);
        agent.set(null, null);
        NetworkAgent.getAgent(mContext);
        // pointApp returns the app's configuration, which is kept so the User-Agent can be changed
        // later.
        mConfig = TestServer.pointApp(mContext);
        mGateway = Gateway.getInstance(mContext);
    }

    @Test
    public void registeredDevicesAreListedRenamedAndRemoved() throws Exception {
        // a new account (no devices yet), signed in as the sign-in screen does
        String user = "devices" + System.nanoTime() + "@example.com";
        assertEquals(Constants.TaskResult.NO_ERROR, call(cb -> mGateway.register(user, "secret123", cb, mContext)).getTaskResult());
        assertEquals(Constants.TaskResult.NO_ERROR, call(cb -> mGateway.login(user, "secret123", cb, mContext)).getTaskResult());
        AccountPreferenceUtils.setUserId(mContext, user);
        call(cb -> mGateway.createContentAccount(user, "US", cb, mContext)); // the store account get-file wants

        Activity empty = Robolectric.buildActivity(DeviceAct.class).setup().get();
        // The progress layout turning GONE means loading has ended; only then is the empty text
        // checked.
        waitFor(() -> empty.findViewById(R.id.device_progress_layout).getVisibility() == View.GONE);
        TextView emptyText = (TextView) empty.findViewById(R.id.emptyText);
        assertEquals(View.VISIBLE, emptyText.getVisibility());
        assertEquals(mContext.getString(R.string.my_devices_no_devices), emptyText.getText().toString());

        // the store registers a handset when it fetches a file: two handsets, told apart by their User-Agent
        StoreServer server = TestServer.start();
        server.setBillingPaid(true);
        ITaskResultSummary granted;
        try {
            granted = call(cb -> mGateway.getPaymentGateway().grantLicense(user, new String[] {"itemID", "licenseId"},
                new String[] {"1004", "12"}, cb, mContext));
        } finally {
            server.setBillingPaid(false);
        }
        // getFile needs the user licence id that the grant returns.
        int userLicenseId = ((ITransaction) granted.getContent()).getUserLicenseId();
        String userAgent = mConfig.getString("HTTP_USER_AGENT");
        try {
            for (String phone : new String[] {"Phone A", "Phone B"}) {
                // Only the model and device parts change between the two handsets; finally
                // restores the original User-Agent for later calls.
                mConfig.setValue("HTTP_USER_AGENT", "Watch/1 (build:1; model:" + phone + "; device:" + phone + ";)");
                assertEquals(Constants.TaskResult.NO_ERROR, call(cb -> mGateway.getUserDataGateway().getFile(user, 1004,
                    userLicenseId, null, cb, mContext)).getTaskResult());
            }
        } finally {
            mConfig.setValue("HTTP_USER_AGENT", userAgent);
        }

        Activity act = Robolectric.buildActivity(DeviceAct.class).setup().get();
        ListView list = (ListView) act.findViewById(R.id.listView);
        // The new activity reads the list again; rows are numbered by position, starting at "1. ".
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("1. Phone A", name(list, 0));
        assertEquals("2. Phone B", name(list, 1));
        assertEquals(View.GONE, act.findViewById(R.id.emptyText).getVisibility());

        // rename the first: a tap opens the label dialog with the current label
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText label = (EditText) rename.findViewById(R.id.edit_label);
        assertEquals("Phone A", label.getText().toString());
        label.setText("Living room");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1. Living room".equals(name(list, 0)));

        // remove the second: Remove shows the close buttons, a close button asks, and Remove removes it
        act.findViewById(R.id.remove_device_button).performClick();
        // (the adapter gives a row's close button the row's position as its id)
        View close = list.getAdapter().getView(1, null, list).findViewById(1);
        assertTrue(close instanceof HtcCloseButton);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mContext.getString(R.string.my_devices_remove_are_you_sure), shadowOf(remove).getMessage().toString());
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the removal the list holds one row, still numbered 1.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("1. Living room", name(list, 0));

        // the store keeps both changes: the devices read again from it
        PreferenceUtils.setLastDevicesUpdateTime(mContext, -1L);
        List<?> devices = (List<?>) call(cb -> mGateway.getDevices(user, cb, mContext)).getContent();
        assertEquals(1, devices.size());
        assertEquals("Living room", ((IDevice) devices.get(0)).getLabel());

        // a refresh that fails, with the store away, reports the failure and keeps the cached device
        PreferenceUtils.setLastDevicesUpdateTime(mContext, -1L);
        // The shared server is stopped only for this refresh and started again in finally, so
        // later tests find it.
        TestServer.stop();
        try {
            assertNotEquals(Constants.TaskResult.NO_ERROR, call(cb -> mGateway.getDevices(user, cb, mContext)).getTaskResult());
        } finally {
            TestServer.start();
        }
        // The failed refresh left the one cached device in the cache provider.
        try (Cursor cached = CacheContentProvider.getInstance(mContext).query(DevicesDataTableBuilder.CONTENTS_URI, null, null, null, null)) {
            assertEquals(1, cached.getCount());
        }
    }

    @Test
    public void partnerAppsAreListedAndTheirEnablingIsKept() throws Exception {
        // The editor lists both partners, and both start enabled.
        ListView list = openPartnerEditor();
        assertEquals("Demo Music", partner(list, 0));
        assertEquals("Demo Books", partner(list, 1));
        assertTrue(checked(list, 0));
        assertTrue(checked(list, 1));

        // a tap disables Demo Books; the gateway then gives it disabled, and so does a new editor
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        waitFor(() -> !enabled("Demo Books"));
        assertTrue(enabled("Demo Music"));
        // A second editor reads the enabling back: row 1 is unchecked and row 0 still checked.
        list = openPartnerEditor();
        assertTrue(checked(list, 0));
        assertTrue(!checked(list, 1));

        // Select all in the menu enables every app again
        Activity act = (Activity) list.getContext();
        assertTrue(shadowOf(act).clickMenuItem(R.id.menu_selectall));
        waitFor(() -> enabled("Demo Books"));
    }

    @Test
    public void deletingCachedPartnersWithASelectionKeepsTheOthers() {
        CacheContentProvider cache = CacheContentProvider.getInstance(mContext);
        for (String name : new String[] {"Gone Partner", "Kept Partner"}) {
            // Inserting at a URI with the name appended creates a row for that partner, with no
            // other values.
            assertNotNull(cache.insert(Uri.withAppendedPath(ContentPartnerDataTableBuilder.CONTENT_URI, name), new ContentValues()));
        }
        // The name selection matches only one of the two rows.
        assertEquals(1, cache.delete(ContentPartnerDataTableBuilder.CONTENT_URI, "name = ?", new String[] {"Gone Partner"}));
        Uri kept = Uri.withAppendedPath(ContentPartnerDataTableBuilder.CONTENT_URI, "Kept Partner");
        try (Cursor left = cache.query(kept, null, null, null, null)) {
            assertEquals(1, left.getCount());
        }
        // Removes the remaining partner row through its name URI.
        cache.delete(kept, null, null);

        // their enabling rows are deleted by name and by truncate
        for (String name : new String[] {"Gone Partner", "Kept Partner"}) {
            assertNotNull(cache.insert(Uri.withAppendedPath(ContentPartnerEnableDataTableBuilder.CONTENT_URI, name), new ContentValues()));
        }
        // Deleting by name URI removes only that partner's enabling row; CONTENT_TRUNCATE then
        // clears whatever rows are left.
        assertEquals(1, cache.delete(Uri.withAppendedPath(ContentPartnerEnableDataTableBuilder.CONTENT_URI, "Gone Partner"), null, null));
        cache.delete(ContentPartnerEnableDataTableBuilder.CONTENT_TRUNCATE, null, null);
        try (Cursor left = cache.query(ContentPartnerEnableDataTableBuilder.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, left.getCount());
        }
    }

    // ---- helpers ----

    private ListView openPartnerEditor() {
        Activity act = Robolectric.buildActivity(ContentPartnerEditorAct.class).setup().get();
        ListView list = (ListView) act.findViewById(R.id.content_partner_editor_listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        return list;
    }

    private boolean enabled(String name) {
        try {
            // Asks the gateway for the partners each time, so the result shows the gateway's
            // current state and not the editor's.
            for (Object p : (List<?>) call(cb -> mGateway.getContentGateway().getContentPartner(cb, mContext)).getContent()) {
                if (name.equals(((IContentPartner) p).getName())) {
                    return ((IContentPartner) p).isEnable();
                }
            }
        } catch (Exception e) {
            // Any exception from the call or the casts is rethrown as an AssertionError, and a
            // name that is not found fails as well.
            throw new AssertionError(e);
        }
        throw new AssertionError("no partner " + name);
    }

    private static String name(ListView list, int position) {
        // The row's label is the first child of its two-line text item.
        HtcListItem2LineText text = (HtcListItem2LineText) list.getAdapter().getView(position, null, list).findViewById(R.id.text);
        return ((TextView) text.getChildAt(0)).getText().toString();
    }

    private static String partner(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    private static boolean checked(ListView list, int position) {
        return ((CompoundButton) list.getAdapter().getView(position, null, list).findViewById(R.id.item_check_button)).isChecked();
    }

}
