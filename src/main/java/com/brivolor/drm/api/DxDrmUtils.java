package com.brivolor.drm.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileNotFoundException;
import java.util.Vector;

/***
 * Class DxDrmUtils provides some helper functions.
 */
public class DxDrmUtils {

    /**
     * Path suffixes and the fuse root are public constants for callers; none of them is used
     * within this class.
     */
    public static final String DX_PREPARE_TO_SEND = "/prepareToSend";
    public static final String DX_PART_ID = "/partId_";
    public static final String DX_NO_DECRYPT ="/noDecrypt";

    public static final String FUSE_PATH = "/data/DxDrm/fuse";
    //Checks whether the authority belongs to a DRM aware content provider.
    public static boolean isDrmAwareAuthority(String authority){
        boolean result = false;
        // Only these exact provider authorities count as DRM aware, and a null authority is never
        // DRM aware.
        if (authority!=null){
            if(authority.equals("mms")){
                result = true;
            }else if(authority.equals("media")){
                result = true;
            }else if(authority.equals("com.android.email.attachmentprovider")){
                result = true;
            }else if(authority.equals("com.android.email.provider")){
                result = true;
            }

        }
        return result;
    }

    //Returns the DRM intent matching the mime type
    public static EDxIntent getIntentFromMimeType(String mimeType){
        // Strings shorter than five characters keep the play default, because the type prefix
        // compared is always five characters.
        EDxIntent intent = EDxIntent.DX_INTENT_PLAY;//Default is audio.
        if((mimeType!=null) && (mimeType.length()>=5)){
            String shortMime;
            // Only the first five characters are compared, so "image", "audio" and "video" match
            // regardless of what follows, while any other type maps to execute.
            shortMime = mimeType.substring(0,5);
            if(shortMime==null){

            }else if(shortMime.equalsIgnoreCase("image")){
                intent  = EDxIntent.DX_INTENT_DISPLAY;
            }else if( shortMime.equalsIgnoreCase("audio")||
                    mimeType.equals("application/ogg")||
                    mimeType.equals("application/x-ogg")){

                intent = EDxIntent.DX_INTENT_PLAY;
            }else if(shortMime.equalsIgnoreCase("video")){

                intent = EDxIntent.DX_INTENT_PLAY;
            }else{
                intent = EDxIntent.DX_INTENT_EXECUTE;
            }
        }
        return intent;

    }

    //Check if the file is of DRM type.
    public static boolean isDrmExtension(String fileExt){
        boolean result = false;
        if (fileExt!=null){
            // Extensions are matched without a leading dot and without regard to case.
            if(fileExt.equalsIgnoreCase("dcf")){
                result = true;
            }else if(fileExt.equalsIgnoreCase("o4a")){
                result = true;
            }else if(fileExt.equalsIgnoreCase("o4v")){
                result = true;
            }else if(fileExt.equalsIgnoreCase("odf")){
                result = true;
            }
        }
        return result;
    }

    /**
     * Resolve the Drm file's uri to an absolute filename.
     * @param context is the application context, used for resolving uri to drm file
     * @param fileUri is the uri of the file that we are resolving
     * @throws FileNotFoundException: in case the file wasnt found or there was no read permission.
     * @return returns the full file path
     */
    public static String resolveFile(Context context, Uri fileUri) throws FileNotFoundException {
    	
    	if (fileUri == null) {
    		throw new FileNotFoundException("Uri passed is null");
        }
    	
        String fullFileName = fileUri.toString();
        // Content URIs are looked up through the resolver's data column, file URIs give their
        // path, and any other scheme is returned unchanged as the URI string.
        if (fullFileName.startsWith("content://")) {
            fullFileName = null;
            // Without a context a content URI resolves to null instead of throwing.
            if (context != null) {
                Cursor cursor;
                int column_index;
            	int count = 0;
            	try{
            		Uri uri = fileUri;
            		String id = uri.getLastPathSegment();
            		// A missing or -1 final path segment returns null instead of throwing, so
            		// callers must handle a null result.
            		if(id == null || id.length() == 0){
            			return null;
            		}
            		// A segment that is not a number throws here, and the catch below turns that
            		// into FileNotFoundException.
            		Integer i = new Integer(id);
            		if(i.intValue() == -1){
            			return null;
            		}
            		cursor = context.getContentResolver().query(uri,
            				new String[] { MediaStore.MediaColumns.DATA },
            				null, null, null);
            	} catch (Exception e){
            		throw new FileNotFoundException("No entry for "+fileUri);
            	}
                
                if (cursor!=null){
                    count = cursor.getCount();
                }
                // Exactly one row is required; a null cursor counts as zero rows and is reported
                // as no entry.
                if (count != 1) {
                    if (cursor != null) {
                        cursor.close();
                    }                        
                    if (count == 0) {
                        throw new   FileNotFoundException("No entry for "+fileUri);
                    }
                    throw new FileNotFoundException("Multiple items at "+fileUri);                    
                } 

                cursor.moveToFirst();
                column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A missing data column leaves the name null, which is reported just below as not
                // found.
                if (column_index >= 0)
                    fullFileName = cursor.getString(column_index);
                cursor.close();
                
                if (fullFileName == null){
                    throw new FileNotFoundException("Column _data not found.");
                }
            }
        }else if(fullFileName.startsWith("file://")){            
            fullFileName = fileUri.getPath();
        }

        return fullFileName;
    }

    /**
     * Split a string into multiple string with maximum line number and max characters in each line.
     * @param text is the original string the we expect to split.
     * @param maxCharPerLineNo is the number of max characters allowed in a line.
     * @return returns an array with the new split strings.
     */
    public static String[] splitTextToLines(String text, int maxCharPerLineNo) {
        // A null text gives null, while empty text gives an empty array.
        String ret[] = null;
        if (text!=null){
            Vector<String> vLines = new Vector<String>();
            String subString;
            int space;
            while(text.length()>0){
                int newLineIndex = text.indexOf('\n');
                // A newline within the limit always ends the line there and is consumed; for
                // example, "ab\ncd" with a limit of 5 gives "ab" and "cd".
                if( (newLineIndex > -1) && (newLineIndex <= maxCharPerLineNo)){
                    subString = text.substring(0, newLineIndex);
                    text = text.substring(newLineIndex+1);
                    vLines.add(subString);
                }
                else if (text.length()<=maxCharPerLineNo){
                    vLines.add(text);
                    break;
                }
                else{         
                    // The last space at or before the limit is preferred and dropped from the
                    // output; a space at index 0 yields an empty line.
                    if ((space=text.lastIndexOf(' ', maxCharPerLineNo))>-1){
                        //split by space
                        subString = text.substring(0,space);
                        text = text.substring(space+1);
                    }
                    else{
                        //split by character
                        subString = text.substring(0,maxCharPerLineNo-1)+"-";
                        text = text.substring(maxCharPerLineNo-1);
                    }
                    vLines.add(subString);
                }

            }
            ret = new String[vLines.size()];
            for (int i=0; i<ret.length;i++)
                ret[i] = vLines.elementAt(i);
        }
        return ret;
    }

    /**
     * Compose a single string from array of strings using '\n' separator.
     * @param lines is the array of string we wish to merge
     * @return returns the single composed string.
     */
    public static String composeMultiLineText(String lines[]){
        String newString=null;
        if (lines!=null){
            int i;
            int length = lines.length;
            // An empty array makes lines[0] throw; a null array returns null.
            StringBuffer newStringBuffer = new StringBuffer(lines[0]);
            for (i=1;i<length;i++){
                newStringBuffer.append("\n");
                newStringBuffer.append(lines[i]);
            }
            newString = new String(newStringBuffer);
        }
        return newString;
    }

    /**
     * Removes all the DRM files from the ringtones list
     * @param context is the app context needed in order to get the external provider and run an update query
     */
    public static void deleteDrmFilesFromRingtoneList(Context context){
    	ContentValues cv = new ContentValues();
		// Clears the ringtone flag on every DRM audio row in external storage; update failures of
		// these two kinds are only logged.
		cv.put(MediaStore.Audio.Media.IS_RINGTONE, 0);
		ContentResolver cr = context.getContentResolver();
		try{
			cr.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.Audio.Media.IS_DRM+" = 1", null);
		}
		catch (IllegalStateException e){
			Log.e("DxDrmUtils","",e);
		}
		catch (UnsupportedOperationException e){
			Log.e("DxDrmUtils","",e);
		}
    }
}
