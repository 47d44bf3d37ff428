/*
 * Static helpers shared across the engine, grouped around downloaded items: finding an item's
 * media and info files under the configured download directory, checking whether a media file has
 * grown large enough to play, and launching a viewer for it. It also derives an AES key from a
 * token to encrypt or decrypt strings as hex text, converts timestamps to a GMT-formatted string,
 * splits separator-delimited fields, and turns Serializable objects into Base64 text and back.
 * getFileDirectory fixes the directory layout that getFile and isMinFileSizeForPlaybackReached
 * rely on. encryptString and decryptString round-trip only because both go through
 * processEncryption with the same token.
 */
package com.dalbevio.engine.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.sdjcore.Log;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A series of utility methods for use in and around the application
 *
 */
public class MiscUtils extends com.dalbevio.sdjcore.MiscUtils {
    
    /** 
     * logger tag
     */
    private static final String LOG_TAG = MiscUtils.class.getSimpleName();
    
    /**
     * Compile an itemID and a userLicenseID into a single long value.
     * @param itemID
     * @param userLicenseID
     * @return
     */
    public static long getCompoundID(int itemID, int userLicenseID) {
        // The item ID fills the high 32 bits and the license ID is added into the low 32. For
        // example, itemID 3 and userLicenseID 5 give 3 * 4294967296 + 5 = 12884901893.
        return ((((long) itemID) << 32) + userLicenseID);
    }
    
    /**
     * <p>
     * get the file for the given context
     * </p>
     * <p>
     * The resulting file will be NULL if there is no corresponding file in the
     * location for the given item.
     * </p>
     * <p>
     * The given directory is expected to hold a media file (.wmv, .eny, .odf
     * or .mp4) and a matching info file (.fid).
     * </p>
     * @param context
     * @param itemId The item context that you are interested in.
     * @return The corresponding file (or null, if the file is not present)
     */
    public static File getFile(Context context, int itemId, 
            int userLicenseId, IConfiguration config) {
        File file;
        AttrFile attrFile;
        
        // The directory is <download dir>/<itemId>/<userLicenseId>, the same path getFileDirectory
        // builds for every caller.
        String fileName = getFileDirectory(context, itemId, userLicenseId, config);
        
        file = new File(fileName);
        // A missing directory, an empty one or a failed listing all end at the final return null.
        if (file.exists()) {
            File[] fileList = file.listFiles();
            if (fileList!=null && fileList.length>0) {
                attrFile = null;
                final int numberOfFiles = fileList.length;
                // The loop does not stop at the first media file, so when several are present the
                // last one in listing order is returned; that order is not sorted here.
                for (int i=0; i<numberOfFiles; i++) {
                    if (fileList[i].getName().endsWith("wmv")
                            || fileList[i].getName().endsWith("eny")
                            || fileList[i].getName().endsWith("odf")
                            || fileList[i].getName().endsWith("mp4")) {
                        attrFile = new AttrFile(fileName+"/"+fileList[i].getName());
                        
                        // The base name before the last dot pairs the media file with its info
                        // file, so movie.mp4 gives movie, which matches movie.fid.
                        int posOfDot = fileList[i].getName().lastIndexOf(".");
                        String shortName = null;
                        if (posOfDot >= 0) {
                            shortName = fileList[i].getName().substring(0, posOfDot);
                        }
                        
                        if(!TextUtils.isEmpty(shortName)){
                            for (int j=0; j< numberOfFiles; j++){
                                // Matching uses contains, so any .fid name that includes the base
                                // name is accepted, and the first such entry in the listing wins.
                                if (fileList[j].getName().endsWith("fid") && 
                                    (fileList[j].getName().contains(shortName))){
                                    attrFile.setAttribute(fileName+"/"+fileList[j].getName());
                                    break;
                                } 
                            }
                        }
                    }
                }
                      
                // This is still null when the directory held files but none ended in one of the
                // four media suffixes.
                return attrFile;
            }
        }

        return null;
    }

    /**
     * Returns bare file names, not full paths, of the non-directory entries in the directory at
     * fileName whose names end with fileExtension; context is unused. A missing or empty directory
     * gives an empty list, never null.
     */
    public static ArrayList<String> getAllFilesOfType(Context context, String fileExtension, String fileName)
    {
        File file;
        ArrayList<String> ret = new ArrayList<String>();

        file = new File(fileName);
        if (file.exists()) {
            File[] fileList = file.listFiles();
            if (fileList!=null && fileList.length>0) {
                final int numberOfFiles = fileList.length;
                for (int i=0; i<numberOfFiles; i++) {
                    if (!fileList[i].isDirectory() && fileList[i].getName().endsWith(fileExtension)) {
                        ret.add(fileList[i].getName());
                    }
                }
                      
                return ret;
            }
        }

        return ret;
    }
    
    
    /**
     * you give me an item id, a user license id and a configuration, 
     * I'll give you a directory name.
     * @param context Not Used
     * @return The directory where the desired files should reside
     */
    public static String getFileDirectory(Context context, int itemId, 
            int userLicenseId, IConfiguration config) {
        // For example, a download dir of /data/dl, item 12 and license 7 give /data/dl/12/7.
        // Context is ignored and no check is made that the directory exists.
        return 
            config.getString("KEY_DOWNLOAD_FILES_DIR") 
            + "/" + itemId + "/" + userLicenseId;
    }
    
    
    /**
     * extract an indexed field from a string.  The notion of field is given 
     * in terms of how many of a given separator character can be found in the 
     * string.  For example, data about people could be be presented as "Joe ; 10 ; Science Fiction."
     * the ";" would be the separator character, and " Science Fiction." would be field #2.
     * If the field number is not present in the given string, null is returned.  " Science Fiction "
     * would have a after-trim field number of 2.
     * @param fullString The full string from which the field should be extracted.
     * @param wantedFieldIndex The field index.  Indexing is based on 0 (zero) as the first proper field number.
     * @param separator The separator character.  Not that the type is char.  Not string, nor int nor double.
     * @return The proper indexed field from the given string, or null.
     */
    public static String extractFieldFromString(String fullString, 
            int wantedFieldIndex, char separator) {
        String returnString = null;
        
        if (fullString != null && wantedFieldIndex >= 0) {
            int fieldID = 0;
            int startMarker = 0;
            int endMarker;
            
            // indexOf returns -1 once no separator remains, which ends the loop; each pass skips
            // one field and moves past its separator. Tracing "a;b;c" with index 1: the first
            // separator is at 1, field 0 is skipped and start becomes 2; the next separator is at
            // 3, field 1 matches, and "b" is returned.
            while ((endMarker = fullString.indexOf(separator, startMarker)) >= startMarker) {
                if (fieldID == wantedFieldIndex) {
                    return fullString.substring(startMarker, endMarker);
                }
                
                fieldID++;
                startMarker = endMarker + 1;
            }
            // After the last separator the rest of the string is the final field, so index 2 on
            // "a;b;c" gives "c", while index 3 leaves null. Adjacent separators yield an empty
            // string, not null.
            if (fieldID == wantedFieldIndex) {
                returnString = fullString.substring(startMarker);
            }

        }
        
        return returnString;
    }
    
    
    /**
     * Extract the wanted field in the same manner as in the 
     * extractFieldFromString method, but also trim the given field.
     * @param fullString The full string from which the field should be extracted.
     * @param wantedFieldIndex The field index.  Indexing is based on 0 (zero) as the first proper field number.
     * @param separator The separator character.  Not that the type is char.  Not string, nor int nor double.
     * @return
     */
    public static String extractTrimmedFieldFromString(String fullString, 
            int wantedFieldIndex, char separator) {
        String field = extractFieldFromString(fullString, wantedFieldIndex, separator);
        // A null from the untrimmed extraction passes through as null.
        return field == null ? null : field.trim();
    }
    
    public static String multiHash(String baseStr, int numberOfTimesToHash) {
        String hashedString = baseStr;
        
        // Each round feeds the previous digest back into getMd5Hash; a count of zero or less
        // returns baseStr unchanged.
        for (int i = 0; i < numberOfTimesToHash; i++) {
            hashedString = MiscUtils.getMd5Hash(hashedString);
        }
        
        return hashedString;
    }
    
    /**
     * Builds a 16-byte array by cycling through suggestedKey. The loop runs 16 times (0 to 120 in
     * steps of 8), so a 4-byte input ABCD becomes ABCDABCDABCDABCD, and longer inputs are cut to
     * their first 16 bytes. An empty array makes the modulo throw ArithmeticException.
     */
    private static byte[] getKey(byte[] suggestedKey) {
        ArrayList<Byte> kList = new ArrayList<Byte>();

        for (int i=0; i<128; i+=8) {
          kList.add(suggestedKey[(i/8) % suggestedKey.length]);
        } 

        byte[] key = new byte[kList.size()];

        for(int i=0; i<kList.size(); i++) {
          key[i] = kList.get(i).byteValue();
        }

        return key;
      }

      public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        // Each pair of hex digits becomes one byte, high digit first, so "1aF0" yields 0x1A and
        // 0xF0. An odd-length string throws when charAt reaches past the end.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
    
    public static SecretKeySpec initKey(String passwd, byte[] salt)
            throws NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchProviderException {
      
        // Password-based derivation runs 1024 iterations for a 128-bit key using the BouncyCastle
        // provider named BC. The encoded bytes are rewrapped as an AES key so the plain AES cipher
        // in processEncryption accepts them.
        PBEKeySpec password = new PBEKeySpec(passwd.toCharArray(), salt,
                                        1024, 128);
        SecretKeyFactory factory = SecretKeyFactory.getInstance(
                "PBEWithMD5And128BitAES-CBC-OpenSSL", "BC");

        PBEKey key = (PBEKey) factory.generateSecret(password);
        
        return new SecretKeySpec(key.getEncoded(), "AES");
    }
    
    private static byte[] processEncryption(int mode, String token, byte[] workingText) throws InvalidTokenException {
        byte[] keyhash;
        
        // The token is hashed ten times and the result serves as both the PBE password and, cycled
        // to 16 bytes, the salt. The same token therefore always yields the same key, so text
        // encrypted with it decrypts with it.
        String hashedToken = multiHash(token, 10);
        keyhash = getKey(hashedToken.getBytes());
        
        try {
            SecretKeySpec keySpec = initKey(hashedToken, keyhash);
            // AES with no mode or padding named uses the provider's default transformation, so
            // both directions must run with the same provider setup to match.
            Cipher m = Cipher.getInstance("AES");
            m.init(mode, keySpec);
            
            return m.doFinal(workingText);
        } catch (InvalidKeyException e) {
            Log.e("ENCRYPTION", "ENCRYPTION - InvalidKeyException " + e.getMessage(), e);
            throw new InvalidTokenException(e);     
        } catch (BadPaddingException e) {
            Log.e("ENCRYPTION", "ENCRYPTION - BadPaddingException " + e.getMessage(), e);
            throw new InvalidTokenException(e);     
        } catch (IllegalBlockSizeException e) {
            Log.e("ENCRYPTION", "ENCRYPTION - IllegalBlockSizeException " + e.getMessage(), e);
            throw new InvalidTokenException(e);
        } catch (Exception e) {
            Log.e("ENCRYPTION", "ENCRYPTION - Exception " + e.getMessage(), e);
            throw new InvalidTokenException(e);     
        }
    }
    
    public static String decryptString(String token, String textToDecrypt) throws InvalidTokenException {
        // The input is read as hex text, two characters per cipher byte.
        byte[] encryptedBytes = hexStringToByteArray(textToDecrypt);
        byte[] decryptedText = processEncryption(Cipher.DECRYPT_MODE, token, encryptedBytes);
        
        String decryptetdText = null;
        try {
            // If the UTF-8 charset lookup fails, the exception is printed and null is returned.
            decryptetdText = new String(decryptedText, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return decryptetdText;
    }
    
    public static String encryptString(String token, String textToEncrypt) throws InvalidTokenException {
        byte[] encryptedByteArray = null;
        try {
            // The plaintext is UTF-8 encoded before encryption, matching the UTF-8 decoding in
            // decryptString.
            encryptedByteArray = processEncryption(Cipher.ENCRYPT_MODE, token, textToEncrypt.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // decryptString parses its input as hex, so the pair round-trips only when convertToHex
        // emits the cipher bytes as hex.
        return MiscUtils.convertToHex(encryptedByteArray);
    }

    public static void startPlayer(Context context, String path) {
        Intent intent = new Intent();
        // The MIME type is always video/3gpp, whatever the file's actual format.
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; with no matching
        // viewer, startActivity throws ActivityNotFoundException.
        intent.setDataAndType(Uri.parse(path), "video/3gpp");
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    public static String formatDateString(SimpleDateFormat postFormater, String unformattedString) {
        
        SimpleDateFormat curFormater = null;
        String reformatedDate = "";
        String inputDate = unformattedString;
        Date dateObj = null;

        // A T marks an ISO-style timestamp whose zone suffix is rewritten into the GMT form the z
        // pattern parses. A trailing Z is replaced by GMT-00:00, while a suffix such as +02:00
        // (the last six characters) is split off to give ...GMT+02:00.
        if (inputDate.contains("T")) {
            curFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
            if (inputDate.endsWith("Z")) {
                inputDate = inputDate.substring(0, inputDate.length() - 1) + "GMT-00:00";
            } else {
                final int inset = 6;
                String s0 = inputDate.substring(0, inputDate.length() - inset);
                String s1 = inputDate.substring(inputDate.length() - inset,
                        inputDate.length());

                inputDate = s0 + "GMT" + s1;
            }
        } else {
            // Without a T, the value is read as a plain timestamp in the device's default time
            // zone.
            curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        try {
            dateObj = curFormater.parse(inputDate);
            // The caller's formatter is switched to GMT in place, so the output is always GMT and
            // that setting stays on the passed object afterwards.
            postFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
            reformatedDate = postFormater.format(dateObj);
        } catch (ParseException e) {
            // unparseable dates yield an empty string
        }
        // An unparseable input returns the empty string; a null input throws at the contains
        // check.
        return reformatedDate;
    }

    /**
     * Reverses getStringForObject: it Base64-decodes s and reads one serialized object. A class
     * unknown on this side raises ClassNotFoundException, and malformed data raises an IOException
     * subtype.
     */
    public static Object getObjectFromString( String s ) throws StreamCorruptedException, IOException, ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT));
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object o = ois.readObject();
        ois.close();
        bais.close();
        return o;
    }
    /**
     * The object stream is closed before toByteArray so every buffered byte is included, and the
     * byte stream is closed even if writing fails; the result uses Base64 default flags, as
     * getObjectFromString expects.
     */
    public static String getStringForObject( Serializable s ) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(s);
            oos.flush();
            oos.close();
            return new String(Base64.encode(os.toByteArray(), Base64.DEFAULT));
            
        } finally {
            os.close();
        }
    }
    
    public static boolean isMinFileSizeForPlaybackReached(int itemId, 
            int userLicenseId, Context context) {
        File file = getFile(context, itemId, userLicenseId, 
                Configuration.getConfiguration(context));
        boolean isReached = false;
        
        if (file != null) {
            // Compares the size of the media file that getFile picks against the configured
            // threshold. The size must be strictly greater, and no file at all yields false.
            isReached = file.length() > Configuration.getConfiguration(context).getLong(
                    "MIN_FILE_SIZE_FOR_PLAYBACK");
        }
        return isReached;
    }
}
