/*
 * Exposes a list of Item objects as a read-only Android cursor with one row per item, so that
 * list-based widgets can read catalog entries through the Cursor interface. AbstractCursor keeps
 * the current row in mPos, and getString and getLong index cursorItems directly with it. Every
 * read therefore needs the cursor to have been moved to a row inside the list first. Values are
 * served as strings, except that getLong answers the id column; the other numeric getters always
 * throw. The optional paths list supplies the local video path column by row position.
 */
package com.dalbevio.watch.widget;

import android.content.Context;
import android.database.AbstractCursor;

import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.sdjcore.Log;

import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class ItemCursor extends AbstractCursor
{
    /**
     * The constructors store the caller's list reference, so later changes to that list change
     * what getCount and the getters report.
     */
    private List<Item>   cursorItems        = new ArrayList<Item>();
    /**
     * Paths run parallel to cursorItems by index; with the two-argument constructor this stays
     * empty, so column 26 reads as an empty string on every row.
     */
    private List<String> itemPaths          = new ArrayList<String>();
    private Context      mContext           = null;

    /**
     * Column order is the contract for every getter: the switch cases in getString use these
     * positions, e.g. index 16 is cover_url and index 26 is videoLocalPath.
     */
    private String[]     columns            =
                                                    { "_id", "code", "title", "year", "cast", "type", "certificate",
                "trailer_url", "director", "running_time", "synopsis", "mobile_synopsis", "video_language", "isrc",
                "category", "genres", "cover_url", "thumbnail_url", "promo_url", "promo_url_local", "cover_url_local",
                "thumbnail_url_local", "preLoadFile", "preLoadPromo", "preLoadThumb", "preLoadCover", "videoLocalPath" };

    public ItemCursor(Context context, List<Item> linksItems)
    {
        this.cursorItems = linksItems;
        mContext = context;
    }

    public ItemCursor(Context context, List<Item> linksItems, List<String> paths)
    {
        this.cursorItems = linksItems;
        mContext = context;
        this.itemPaths = paths;
    }

    @Override
    public String[] getColumnNames()
    {
        return columns;
    }

    @Override
    public int getCount()
    {
        return cursorItems.size();
    }

    @Override
    public double getDouble( int column )
    {
        throw new InvalidParameterException("Double not Supported for this Column");
    };

    @Override
    public float getFloat( int column )
    {
        throw new InvalidParameterException("Float not Supported for this Column");
    };

    @Override
    public int getInt( int column )
    {
        throw new InvalidParameterException("Int not Supported for this Column");
    }

    @Override
    public long getLong( int column )
    {
        // Only column 0 (_id) has a numeric value; any other column, or a null item list, falls
        // through to the exception.
        long lReturnValue = 0;
        if (cursorItems != null)
        {
            switch (column)
            {
            case 0:
                // mPos is used as a list index without checks, so it must point at an existing
                // row.
                lReturnValue = cursorItems.get(mPos).mId;
                return lReturnValue;
            }
        }
        throw new InvalidParameterException("Long not Supported for this Column");
    };

    @Override
    public short getShort( int column )
    {
        throw new InvalidParameterException("Short not Supported for this Column");
    };

    @Override
    public String getString( int column )
    {
        String strReturnValue = null;
        // Only unknown columns or a missing item are reported, not columns whose value happens to be null
        boolean bColumnSupported = false;
        if (cursorItems != null)
        {
            // A null entry leaves bColumnSupported false, so the row is logged and null is
            // returned instead of throwing.
            if (cursorItems.get(mPos) != null)
            {
                bColumnSupported = true;
                switch (column)
                {
                case 0:
                    // The id is formatted as decimal text, e.g. mId 42 gives "42".
                    strReturnValue = String.format("%d", cursorItems.get(mPos).mId);
                    break;
                case 1:
                    // The code column is filled from the item's type.
                    strReturnValue = cursorItems.get(mPos).getType();
                    break;
                case 2:
                    strReturnValue = cursorItems.get(mPos).getTitle();
                    break;
                case 3:
                    strReturnValue = cursorItems.get(mPos).getYear();
                    break;
                case 4:
                    // Columns with no source in Item return an empty string rather than null, so
                    // consumers get a blank value.
                    strReturnValue = "";
                    break;
                case 5:
                    strReturnValue = "";
                    break;
                case 6:
                    strReturnValue = cursorItems.get(mPos).getCertificate();
                    break;
                case 7:
                    strReturnValue = cursorItems.get(mPos).getUriTrailer();
                    break;
                case 8:
                    strReturnValue = "";
                    break;
                case 9:
                    strReturnValue = cursorItems.get(mPos).getRunningTime();
                    break;
                case 10:
                    strReturnValue = cursorItems.get(mPos).getSynopsis();
                    break;
                case 11:
                    strReturnValue = cursorItems.get(mPos).getMobileSynopsis();
                    break;
                case 12:
                    // NoLanguageCodeAvailable
                    strReturnValue = "";
                    break;
                case 13:
                    strReturnValue = "";
                    break;
                case 14:
                    // The category is read straight from the item's field, not through a getter.
                    strReturnValue = cursorItems.get(mPos).mCategory;
                    break;
                case 15:
                    // genres are not available and stay null
                    break;
                // The cover column prefers the preloaded promo file when one is set; otherwise it
                // falls back to the item's image URI for the medium geometry.
                case 16:
                    if (cursorItems.get(mPos).getPreloadPromo() != null)
                        strReturnValue = cursorItems.get(mPos).getPreloadPromo();
                    else
                        strReturnValue = cursorItems.get(mPos).getImageUriByGeometry( Constants.ImageGeometry.MEDIUM
                                                .getGeometry() );
                    break;
                case 17:
                    strReturnValue = "";
                    break;
                case 18:
                    strReturnValue = "";
                    break;
                case 19:
                    strReturnValue = "";
                    break;
                case 20:
                    strReturnValue = "";
                    break;
                case 21:
                    strReturnValue = "";
                    break;
                case 22:
                    strReturnValue = cursorItems.get(mPos).getPreloadFile();
                    break;
                case 23:
                    strReturnValue = cursorItems.get(mPos).getPreloadPromo();
                    break;
                case 24:
                    strReturnValue = cursorItems.get(mPos).getPreloadThumbnail();
                    break;
                case 25:
                    strReturnValue = cursorItems.get(mPos).getPreloadCover();
                    break;
                case 26:
                    // Paths are matched by row index, and a missing or shorter list gives "", e.g.
                    // with two paths, row 2 reads "".
                    if (itemPaths != null && itemPaths.size() > mPos)
                    {
                        strReturnValue = itemPaths.get(mPos);
                    }
                    else
                    {
                        strReturnValue = "";
                    }
                    break;
                // Negative indexes and indexes above 26 land here, which triggers the log below
                // and a null result.
                default:
                    bColumnSupported = false;
                    break;
                }
            }
        }
        if (!bColumnSupported)
        {
            Log.e(this, "String not Supported for this Column " + column);
        }
        return strReturnValue;
    };

    // Take URL, encode it and add to file path.
    public String getCacheFileName( Context context, String strUrl, int position )
    {
        String strReturnValue = null;
        StringBuilder sbPath = new StringBuilder();
        // A null or empty URL returns null. Otherwise the result is the configured CACHE_PATH, a
        // slash, then the form-encoded URL, so characters such as "/" and ":" become escapes and
        // the whole URL forms one file name. The position argument is not used.
        if (strUrl != null && strUrl.length() > 0)
        {
            sbPath.setLength( 0 );
            sbPath.append( Configuration.getConfiguration( context ).getString( "CACHE_PATH" ) + "/" );
            sbPath.append( URLEncoder.encode( strUrl ) );
            strReturnValue = sbPath.toString();
        }
        return strReturnValue;
    }

    @Override
    public boolean isNull( int column )
    {
        // Reports no column as null, so callers have to check getString results for null
        // themselves.
        return false;
    }
}
