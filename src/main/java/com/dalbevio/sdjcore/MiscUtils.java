/*
 * Static helpers built around two preference stores that initSharedParameterPref must open first:
 * until then the shared-parameter writes are skipped and getDownloadManagerPref throws. The debug
 * flag is cached in a static field so debugFlagMsgFilter can mask log text without reading
 * preferences, and each change to it is written back. The file helpers work on UTF-8 text,
 * including the side file next to a download that holds its full size.
 */
package com.dalbevio.sdjcore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the app and the download manager service: MD5 and hex, small side files,
 * comma lists, the debug-flag log masking and the "shared parameter" preferences.
 */
public class MiscUtils
{
	private static final String TAG = "MiscUtils";

	/** Preferences of the download manager (DM_ALLOWED_NETWORK_TYPES and friends). */
	public static final String DOWNLOAD_MANAGER_PREF = "downloadManagerPrefs";

	/** Side file beside a downloading file that holds its full size. */
	public static final String MAX_FILE_SIZE_SUFFIX = ".lenght";

	private static final String MASKED_MESSAGE = "Message masked by APP_DEBUG_FLAG";

	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	private static final Pattern NAME_PATTERN = Pattern.compile("^[\\p{L} .'-]+$");

	private static SharedPreferences sSharedParameterPref;

	private static SharedPreferences sDownloadManagerPref;

	private static boolean sAppDebugFlag = false;

	public static synchronized void initSharedParameterPref(Context context)
	{
		// The preferences are held in static fields, so they are opened from the application
		// context; the given context is used when there is none.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sSharedParameterPref = app.getSharedPreferences(Config.SHARED_PARAMETER_PREF, Context.MODE_PRIVATE);
		sDownloadManagerPref = app.getSharedPreferences(DOWNLOAD_MANAGER_PREF, Context.MODE_PRIVATE);
		// Loaded once here; later changes go through setAppDebugFlag or removeSharedParameter,
		// keeping the cache and the stored value in step.
		sAppDebugFlag = sSharedParameterPref.getBoolean(Config.KEY_APP_DEBUG_FLAG, false);
	}

	public static void removeSharedParameter(String key)
	{
		if (sSharedParameterPref != null)
		{
			sSharedParameterPref.edit().remove(key).commit();
		}
		// Removing the stored flag resets the cache to false, the default the load uses.
		if (Config.KEY_APP_DEBUG_FLAG.equals(key))
		{
			sAppDebugFlag = false;
		}
	}

	public static void setAppDebugFlag(Boolean flag)
	{
		// A null flag counts as false.
		sAppDebugFlag = flag != null && flag;
		if (sSharedParameterPref != null)
		{
			sSharedParameterPref.edit().putBoolean(Config.KEY_APP_DEBUG_FLAG, sAppDebugFlag).commit();
		}
	}

	public static boolean getAppDebugFlag()
	{
		return sAppDebugFlag;
	}

	/** The message itself while the debug flag is set, otherwise a masked text. */
	public static String debugFlagMsgFilter(String msg)
	{
		return getAppDebugFlag() ? msg : MASKED_MESSAGE;
	}

	public static void setIsSDcardMountFlag(boolean mounted)
	{
		if (sSharedParameterPref != null)
		{
			sSharedParameterPref.edit().putBoolean(Config.KEY_IS_SDCARD_MOUNT_FLAG, mounted).commit();
		}
	}

	public static void setDownloadManagerParameter(String key, String value)
	{
		getDownloadManagerPref().edit().putString(key, value).commit();
	}

	public static SharedPreferences getDownloadManagerPref()
	{
		if (sDownloadManagerPref == null)
		{
			// Throws instead of returning null, since callers chain edit() on the result.
			throw new IllegalStateException("initSharedParameterPref(Context) was not called");
		}
		return sDownloadManagerPref;
	}

	public static String getMd5Hash(String input)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// MD5 and UTF-8 are required on every Java platform, so the checked exceptions become
			// runtime ones; the result is 32 lowercase hex digits.
			return convertToHex(md.digest(input.getBytes("UTF-8")));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static String convertToHex(byte[] data)
	{
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
		{
			// High nibble first; masking after the shift drops the sign extension, so (byte) 0xA5
			// gives "a5".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public static void closeCursor(Cursor cursor)
	{
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
	}

	public static String intArraytoCommaString(int[] values)
	{
		if (values == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
			{
				sb.append(',');
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	public static int[] commaStringToIntArray(String text)
	{
		// Null or empty text gives null, as intArraytoCommaString does for null; "1, 2,3" gives
		// [1, 2, 3], and a blank or non-numeric part throws NumberFormatException.
		if (TextUtils.isEmpty(text))
		{
			return null;
		}
		String[] parts = text.split(",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
		{
			values[i] = Integer.parseInt(parts[i].trim());
		}
		return values;
	}

	/** 'a','b','c': the quoted list that goes inside an SQL "in (...)". */
	public static String stringArraytoCommaString(String[] values)
	{
		if (values == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
			{
				sb.append(',');
			}
			// Quotes inside a value are doubled, so O'Hara becomes 'O''Hara'; values must not be
			// null.
			sb.append('\'').append(values[i].replace("'", "''")).append('\'');
		}
		return sb.toString();
	}

	/** The whole file as text, or null when it can't be read. */
	public static String readStringFromFile(File file)
	{
		// Line breaks become \n and a final line break is dropped.
		return readPlainTextFile(file, "\n");
	}

	public static boolean storeStringInFile(File file, String text)
	{
		OutputStreamWriter writer = null;
		try
		{
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(text);
			return true;
		}
		catch (IOException e)
		{
			Log.e(TAG, "storeStringInFile " + file + ": " + e);
			return false;
		}
		finally
		{
			if (writer != null)
			{
				try { writer.close(); } catch (IOException e) { }
			}
		}
	}

	/** The full size of a file being downloaded (from its .lenght side file), -1 if unknown. */
	public static long getMaxFileSize(String path)
	{
		String size = readStringFromFile(new File(path + MAX_FILE_SIZE_SUFFIX));
		if (size == null)
		{
			return -1;
		}
		try
		{
			// trim drops the line break around the number; an unreadable or non-numeric side file
			// gives -1.
			return Long.parseLong(size.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	public static boolean isFileFullyDownloaded(File file)
	{
		if (file == null)
		{
			return false;
		}
		long maxFileSize = getMaxFileSize(file.toString());
		// Without a side file the size is -1 and the file never counts as complete; a 500-byte
		// file whose side file says 500 does.
		return file.exists() && maxFileSize >= 0 && file.length() >= maxFileSize;
	}

	/** Deletes the files of a directory, but those named in except. */
	public static void removeFilesFromDirectory(File dir, String[] except)
	{
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
		{
			return;
		}
		for (File f : files)
		{
			// Names are matched at every level, and an excepted directory is kept with all its
			// content.
			if (except != null && Arrays.asList(except).contains(f.getName()))
			{
				continue;
			}
			if (f.isDirectory())
			{
				removeFilesFromDirectory(f, except);
			}
			// A directory is emptied first because delete removes only empty ones; one still
			// holding excepted files stays.
			f.delete();
		}
	}

	/** The lines of a text file joined by lineSeparator, or null when it can't be read. */
	public static String readPlainTextFile(File file, String lineSeparator)
	{
		if (file == null || !file.isFile())
		{
			return null;
		}
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (sb.length() > 0)
				{
					sb.append(lineSeparator);
				}
				sb.append(line);
			}
			return sb.toString();
		}
		catch (IOException e)
		{
			Log.e(TAG, "readPlainTextFile " + file + ": " + e);
			return null;
		}
		finally
		{
			if (reader != null)
			{
				try { reader.close(); } catch (IOException e) { }
			}
		}
	}

	public static String formatDouble(double value, int minFractionDigits, int maxFractionDigits)
	{
		// Uses the default locale's signs: 1234.5 with 2 and 2 gives 1,234.50 in an English
		// locale.
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(minFractionDigits);
		format.setMaximumFractionDigits(maxFractionDigits);
		return format.format(value);
	}

	/** Opens the storage settings, where space can be freed. */
	public static Intent getLSCWIntent()
	{
		return new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public static boolean isEmailValid(String email)
	{
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	public static boolean isValidName(String name)
	{
		// The trimmed name must not be empty, but the whole name is matched: letters of any
		// script, spaces, dots, apostrophes and hyphens.
		return name != null && name.trim().length() > 0 && NAME_PATTERN.matcher(name).matches();
	}

	/** Digits only, 12 to 19 of them, passing the Luhn check. */
	public static boolean isValidCreditCard(String number)
	{
		if (number == null || !number.matches("\\d{12,19}"))
		{
			return false;
		}
		int sum = 0;
		boolean doubled = false;
		// Walks from the rightmost digit, doubling every second one; subtracting 9 equals adding
		// the doubled value's two digits. 4111111111111111 sums to 30 and passes.
		for (int i = number.length() - 1; i >= 0; i--)
		{
			int d = number.charAt(i) - '0';
			if (doubled)
			{
				d *= 2;
				if (d > 9)
				{
					d -= 9;
				}
			}
			sum += d;
			doubled = !doubled;
		}
		return sum % 10 == 0;
	}
}
