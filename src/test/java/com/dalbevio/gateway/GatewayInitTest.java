/*
 * Checks that creating the Gateway singleton under Robolectric loads the configuration and
 * initialises the authentication engine. It also checks that a stored territory the preferences
 * code cannot read is removed without touching other stored preferences. The first test depends on
 * call order: the configuration URLs and settings are only asserted after Gateway.getInstance has
 * run.
 */
package com.dalbevio.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalbevio.engine.authenticator.WatchAuthenticator;
import com.dalbevio.engine.interfaces.IEngine;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.provider.BaseProvider;
import com.dalbevio.gateway.provider.ProviderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GatewayInitTest {

    @Test
    public void gatewayInitialisesEngineSettingsAndAuthentication() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getInstance runs first because the static Configuration URL and the settings lookup
        // asserted below are only expected to be filled once the Gateway exists.
        assertNotNull(Gateway.getInstance(context));

        // settings: the assets are loaded and the store URLs are built from SERVER_URL
        assertEquals("https://localhost:18443/User/get-eula", Configuration.URL_USER_GET_EULA);
        // The setting comes back as the raw string from the loaded assets, so it is compared as
        // text and not as a number.
        assertEquals("1200000", Configuration.getConfiguration(context).getSettingValue("CREDENTIAL_EXPIRE_TIME"));

        // the engine's authentication plugin hands the account store to the engine as its token
        IEngine engine = ((BaseProvider) ProviderManager.getInstance().getProvider(ProviderType.AUTHENTICATION)).getEngine();
        assertTrue(engine.isInitialised());
        assertTrue(engine.getToken() instanceof WatchAuthenticator);
    }

    @Test
    public void unreadableStoredTerritoryIsDroppedAndTheSettingsKept() {
        Context context = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE; the assertions below only hold because PreferenceUtils
        // reads this same "prefs" file.
        SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
        // a territory saved in a form this build cannot read back
        prefs.edit().putString("app_teritory", "bm90IGEgdGVycml0b3J5").putString("app_remote_settings", "stored settings").commit();

        // The null result together with the key being gone shows the unreadable value is deleted,
        // not just ignored. The remote-settings check shows the deletion is limited to that one
        // key.
        assertNull(PreferenceUtils.getTerritory(context));
        assertFalse(prefs.contains("app_teritory"));
        assertEquals("stored settings", prefs.getString("app_remote_settings", null));
    }
}
