package com.dalbevio.gateway.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dalbevio.engine.authenticator.WatchAuthenticator;
import com.dalbevio.sdjcore.Log;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * These are static helpers for per-user values kept in the "acc_prefs" private preferences file,
 * plus wipe helpers that cover every file listed in sDeletePrefs.
 */
public class AccountPreferenceUtils {
    /**
     * Timeout in minutes after which the user has to confirm again.
     */
    public static final int TIMEOUT_MINUTES = 20;

	/**
	 * Account type used by the authenticator.
	 */
	public static final String ACCOUNT_TYPE = "com.dalbevio.auth";

	/**
	 * Key for value in the auth. service
	 */
	public static final String KEY_USER_ID = "userid";

	/**
	 * Key for value in the auth. service
	 */
	public static final String KEY_PASSWORD_MD5 = "password";

	/**
	 * Key for value in the auth. service
	 */
	public static final String KEY_FIRST_NAME = "first_name";
	
	/**
	 * Key for value in the auth. service
	 */
	public static final String KEY_LAST_NAME = "last_name";


    /**
     * Key for TERMS & CONDITIONS  checkbox state
     */
    public static final String KEY_TERMS_CONDS_ACCEPTED = "is_terms_conds_accepted";


    /**
     * Key for PROMO emails state
     */
    public static final String KEY_PROMO_EMAILS_SELECTED = "is_promo_emails_selected";


	public static final String KEY_ACCOUNT_IS_IN_SYNC = "account_is_in_sync";
	
	public static final String KEY_FIRST_LOGIN_FLAG = "first_login_flag";
	
	/**
	 * These are the preference file names wiped by deleteAllPreferencesFile and
	 * removeAllPreferences. They repeat the name constants below, so a new preferences name must
	 * be added here as well or it will survive a wipe.
	 */
	private static String[] sDeletePrefs = {"acc_prefs", "app_last_check_time", "securityPrefs", "SORT_TYPE", "pref_player", "FakeCover", "com.dalbevio.watch_preferences"};

	/**
	 * Last accessed time
	 */
	public static final String KEY_LAST_ACCESSED = "last_accessed";
	
	/**
	 * Preferences name.
	 */
	private static final String PREFERENCES_NAME = "acc_prefs";

	/**
	 * Preferences name for the last check time.
	 */
    private static final String LAST_CHECK_PREFS_NAME = "app_last_check_time";

    /**
	 * Security prefs name
	 */
	private static final String SECURITY_PREFS_NAME = "securityPrefs";

    /**
	 * Preferences name for the sort type.
	 */
	private static final String SORT_TYPE_NAME = "SORT_TYPE";

	private static final String PREF_PLAYER_NAME = "pref_player";

	private static final String FACK_COVER_NAME = "FakeCover";

	private static final String WATCH_PREFS_NAME = "com.dalbevio.watch_preferences";


    /**
	 * Stores the current time as the last accessed time of the user
	 * @param context
	 */
	public static final void setLastAccessed(final Context context) {
		// apply writes asynchronously. Readers in the same process see the new value at once, but
		// it may not be on disk yet if the process dies right away.
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final Editor editor = preferences.edit();
		editor.putLong(KEY_LAST_ACCESSED, new Date().getTime());
		editor.apply();
	}

	/**
	 * Gets the last accessed time of the user
	 * @param context
	 * @return Time as long
	 */
	public static long getLastAccessed(final Context context) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A return value of -1 means no access has been recorded yet.
		return preferences.getLong(KEY_LAST_ACCESSED, -1);
	}

    /**
     * Check if user confirmation is required. This is the case if an identifier is set and more than
     * {@link #TIMEOUT_MINUTES} minutes have elapsed since the last access.
     * @return true if confirmation is required
     */
    public static boolean isUserConfirmationRequired(final Context context) {
        boolean validationRequired = false;
        // Without an identifier value no confirmation is ever required, however old the last
        // access is.
        if (WatchAuthenticator.getInstance(context).getIdentifierValue() != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(getLastAccessed(context));

            // The timeout is added with Calendar rather than as raw milliseconds. For example, a
            // last access at 10:00 gives a deadline of 10:20.
            calendar.add(Calendar.MINUTE, TIMEOUT_MINUTES);

            Date now = new Date();

            // The logged value is in milliseconds and turns negative once the timeout has passed.
            Log.d(context, String.format("Time left : %d", calendar.getTimeInMillis() - now.getTime()));

            // Confirmation is due once the last access plus TIMEOUT_MINUTES lies in the past. If
            // nothing was ever stored, getLastAccessed returns -1, so the deadline falls near the
            // epoch and confirmation is always required while an identifier is set.
            validationRequired = calendar.getTimeInMillis() - now.getTime() < 0;
        }
        return validationRequired;
    }
	
	/**
	 * Sets the user id 
	 * @param context
	 * @param id
	 */
	public static final void setUserId(final Context context, final String id) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final Editor editor = preferences.edit();
		editor.putString(KEY_USER_ID, id);
		editor.apply();
	}
	
	/**
	 * Gets the user ID
	 * @param context
	 * @return Id of the user
	 */
	public static String getUserId(final Context context) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// This returns null when no id has been stored or after the preferences have been cleared.
		return preferences.getString(KEY_USER_ID, null);
	}
	
	/**
	 * Caches the MD5 value of the password
	 * @param context
	 * @param pw
	 */
	public static final void setPassword(final Context context, final String pw) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final Editor editor = preferences.edit();
		// The value is stored exactly as given, with no hashing here. Callers decide what form it
		// takes.
		editor.putString(KEY_PASSWORD_MD5, pw);
		editor.apply();
	}
	
	/**
	 * Gets the PW cached. This is the MD5 value of the password we cached
	 * @param context
	 * @return
	 */
	public static String getPassword(final Context context) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return preferences.getString(KEY_PASSWORD_MD5, null);
	}
	
	/**
	 * Sets the First Name in the shared preferences
	 * @param context
	 * @param name
	 */
	public static final void setFirstName(final Context context, final String name) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final Editor editor = preferences.edit();
		editor.putString(KEY_FIRST_NAME, name);
		editor.apply();
	}
	
	/**
	 * Returns the user's first name
	 * @param context
	 * @return
	 */
	public static String getFirstName(final Context context) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return preferences.getString(KEY_FIRST_NAME, null);
	}
	
	/**
	 * Sets the Last Name in the shared preferences
	 * @param context
	 * @param name
	 */
	public static final void setLastName(final Context context, final String name) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final Editor editor = preferences.edit();
		editor.putString(KEY_LAST_NAME, name);
		editor.apply();
	}
	
	/**
	 * Returns the user's last name
	 * @param context
	 * @return
	 */
	public static String getLastName(final Context context) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return preferences.getString(KEY_LAST_NAME, null);
	}


    /**
     * Sets  {@link #KEY_PROMO_EMAILS_SELECTED} to {@link SharedPreferences} under {@link #PREFERENCES_NAME}
     * @param context The context
     * @param isSendPromoEmailsSelected True if "send promo emails" checkbox was selected
     */
    public static final void setIsSendPromoEmailsSelected(final Context context, final boolean isSendPromoEmailsSelected) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final Editor editor = preferences.edit();
        editor.putBoolean(KEY_PROMO_EMAILS_SELECTED, isSendPromoEmailsSelected);
        editor.apply();
    }
    
	/**
	 * Returns {@link #KEY_PROMO_EMAILS_SELECTED} value
	 * @param context
	 * @return True if "send promo emails" checkbox was selected, false otherwise
	 */
	public static boolean getIsSendPromoEmailsSelected(final Context context) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// This defaults to false when the value was never set or was removed by
		// removeLoginPreferences.
		return preferences.getBoolean(KEY_PROMO_EMAILS_SELECTED, false);
	}
	
    public static void setIsTermsCondsAccepted(final Context context, boolean mIsTermsCondsAccepted) {

        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final Editor editor = preferences.edit();
        editor.putBoolean(KEY_TERMS_CONDS_ACCEPTED, mIsTermsCondsAccepted);
        editor.apply();
        
    }

    public static boolean getIsTermsCondsAccepted(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // This defaults to false until the user's choice has been stored.
        return preferences.getBoolean(KEY_TERMS_CONDS_ACCEPTED, false);
    }
    
    /**
     * Only the name and promo-email entries are cleared. The user id, cached password value, terms
     * state, sync state and first-login flag remain.
     */
    public static void removeLoginPreferences(final Context context) {
		 
		 final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		 final Editor editor = preferences.edit();
		 editor.remove(KEY_FIRST_NAME);
		 editor.remove(KEY_LAST_NAME);
		 editor.remove(KEY_PROMO_EMAILS_SELECTED);
		 editor.apply();
	 }

	public static final void setAccountIsInSync(final Context context, final boolean isAccountInSync) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final Editor editor = preferences.edit();
		editor.putBoolean(KEY_ACCOUNT_IS_IN_SYNC, isAccountInSync);
		editor.apply();
	}

	public static boolean getAccountIsInSync(final Context context) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// This defaults to false, so a missing entry reads as not in sync.
		return preferences.getBoolean(KEY_ACCOUNT_IS_IN_SYNC, false);
	}

    public static final void setFirstLoginFlag(final Context context, final boolean isFirstLogin) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final Editor editor = preferences.edit();
        editor.putBoolean(KEY_FIRST_LOGIN_FLAG, isFirstLogin);
        editor.apply();
        
    }
    
    public static boolean getFirstLoginFlag(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // This reads false both when the flag was never set and after removeFirstLoginFlag.
        return preferences.getBoolean(KEY_FIRST_LOGIN_FLAG, false);
    }

    public static void removeFirstLoginFlag(final Context context) {

        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final Editor editor = preferences.edit();
        editor.remove(KEY_FIRST_LOGIN_FLAG);

        editor.apply();
    }


	/**
	 * This removes the backing XML files directly from the app's shared_prefs directory, one per
	 * name in sDeletePrefs. It does not touch SharedPreferences instances already loaded in
	 * memory, so their cached values stay readable until the process restarts. Use
	 * removeAllPreferences to clear those values too.
	 */
	public static void deleteAllPreferencesFile(Context context) {
		String TAG = AccountPreferenceUtils.class.getSimpleName();
		File shared = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		android.util.Log.d(TAG, "deleteAllPreferencesFile path:" + shared.getAbsolutePath());

		for (String pref : sDeletePrefs) {
			try {
				File file = new File(shared, pref + ".xml");
				android.util.Log.d(TAG, "delete" + file.getAbsolutePath());
				// The boolean result is ignored, so a file that is absent or cannot be deleted is
				// skipped without a log entry. Only thrown exceptions reach the catch below.
				file.delete();
			} catch (Exception e) {
				android.util.Log.d(TAG, "failed to delete:" + pref, e);
			}
		}

	}

	/**
	 * This empties every preference set named in sDeletePrefs through the SharedPreferences API,
	 * so loaded instances see the empty state at once. commit writes synchronously, so the data is
	 * on disk when the method returns.
	 */
	public static void removeAllPreferences(final Context context) {

		for (String pref : sDeletePrefs) {
			final SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
			final Editor editor = preferences.edit();
			editor.clear();
			editor.commit();
		}
	}
}
