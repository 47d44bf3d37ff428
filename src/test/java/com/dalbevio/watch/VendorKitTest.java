package com.dalbevio.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalbevio.watch.utilities.DialogHelper;
import com.dalbevio.watch.utilities.LayoutUtil;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcListItemSeparator;
import com.htc.widget.HtcListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The screens' layouts, lists and dialogs on the vendor kit's stand-ins, driven through the app's code. */
@RunWith(RobolectricTestRunner.class)
public class VendorKitTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void layoutsInflateVendorWidgetsAndListClicksReachTheVendorListener() {
        View info = LayoutInflater.from(activity).inflate(R.layout.detail_info_section, null);
        assertTrue(info.findViewById(R.id.detail_tv_title) instanceof TextView);

        View page = LayoutInflater.from(activity).inflate(R.layout.base_listview, null);
        HtcListView list = (HtcListView) page.findViewById(R.id.listView);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        final int[] clicked = {-1};
        list.setOnItemClickListener((HtcAdapterView.OnItemClickListener) (parent, view, position, id) -> clicked[0] = position);
        list.performItemClick(null, 1, 1);
        assertEquals(1, clicked[0]);

        // the app's loading indicator puts the framework's refresh drawable (package 0x02) in the separator
        HtcListItemSeparator separator = (HtcListItemSeparator) page.findViewById(R.id.base_list_item_separator);
        LayoutUtil.showLoadingIcon(activity, separator);
        assertNotNull(separator.getIcon(1).getDrawable());
        assertNotNull(separator.getIcon(1).getAnimation());
    }

    @Test
    public void appDialogOnTheVendorBuilderOpensWifiSettings() {
        Dialog dialog = new DialogHelper(activity).createDialog(DialogHelper.DIALOG_WIFI_REQUIRED);
        dialog.show();
        ((HtcAlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
