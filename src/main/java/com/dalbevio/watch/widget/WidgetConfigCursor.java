/*
 * Presents the widget's configuration as a single-row cursor built from current app state: app
 * version, whether the EULA still needs accepting, territory name and validity, catalog file and
 * date, and the refresh-on-open sync setting. Nothing is cached, so each getter call queries
 * PreferenceUtils, the package manager or SyncSettingUtil again. Flags come back as 0 or 1, with 1
 * meaning the EULA is still required, the territory is invalid, or refresh-on-open is on.
 */
package com.dalbevio.watch.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.AbstractCursor;

import com.htc.opensense.sync.SyncSettingUtil;
import com.dalbevio.engine.interfaces.datatypes.ITerritory;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;

import java.security.InvalidParameterException;

public class WidgetConfigCursor extends AbstractCursor
{
    private Context   mContext = null;

    private String[]  columns  =
                                       { "_id", "watchAppVersion", "eulaRequired", "eulaRequiredMessage",
                    "territoryString", "territoryInvalid", "territoryNoSupportedMessage", "catalogVersion",
                    "catalogDate", "refreshOnOpen"

                                       };

    public WidgetConfigCursor(Context context)
    {
        mContext = context;
    }

    @Override
    public String[] getColumnNames()
    {
        return columns;
    }

    @Override
    public int getCount()
    {
        // Always one row, so mPos is 0 on any valid read and the _id column reads 0.
        return 1;
    }

    @Override
    public double getDouble( int column )
    {
        // Numeric types with no column of their own read 0 instead of failing.
        return 0.0;
    };

    @Override
    public float getFloat( int column )
    {
        return 0.0f;
    };
    private boolean isTerritoryDataAvailable(){
    	ITerritory territory = PreferenceUtils.getTerritory(mContext);
    	if(territory==null){
    		return false;
    	} else {
    		return true;
    	}
    }
    /**
     * A missing territory and one whose code is "default" both count as invalid.
     */
    private boolean isValidTerritory(){
    	ITerritory territory = PreferenceUtils.getTerritory(mContext);
    	if(territory==null||"default".equals(territory.getCode())){
    		return false;
    	}
    	return true;
    }
    
    private String getAppVersion(){
    	String versionName = null;
	        try {
				// Version name of this package; on a failed lookup the error is logged and null is
				// returned.
				PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				versionName = String.valueOf(packageInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				
				Log.e( this, e.getMessage(), e );
			}
    	return versionName;
    }

    @Override
    public int getInt( int column )
    {
        int res = 0;

        switch (column)
        {
        case 2:
            // Inverted flag: 0 when the EULA is recorded as accepted, 1 when it is still required.
            res = PreferenceUtils.getEula( mContext ) ? 0 : 1;
            break;
        case 5:
            res = isValidTerritory() ? 0 : 1; // true if territory is not supported
            break;
        default:
            break;
        }
        // Columns other than 2 and 5 read 0 from getInt.
        return res;
    }

    @Override
    public long getLong( int column )
    {
        long res = 0;
        switch (column)
        {
        case 0:
            res = mPos;
            break;
        case 8:
        	// Index 8 reads the catalog date, matching getString, and index 9 reads refreshOnOpen.
        	res = PreferenceUtils.getCatalogDate(mContext);
            break;
        case 9:
            // Sync setting for the given authority, as 1 when refresh-on-open is on.
            res = SyncSettingUtil.isRefreshWhenOpen(mContext, "com.dalbevio.watch.auth") ? 1 : 0;
            break;
       
        default: 
        }
        return res;
    }

    @Override
    public short getShort( int column )
    {
        throw new InvalidParameterException("Short not Supported for this Column");
    };

    @Override
    public String getString( int column )
    {
        String res = null;
        switch (column)
        {
        case 0:
        	// Row index as text, "0" for the single row.
        	res = String.format("%d", mPos);
            break;
            // watchAppVersion text,
        case 1:
        	res = getAppVersion();
            break;
        case 2:
          res = PreferenceUtils.getEula( mContext ) ? "0" : "1" ;
            break;
        // eulaRequiredMessage text,
       case 3:
    	   res = mContext.getString(R.string.widget_eula_required);
            break;
        // territoryString text,
        case 4:
        	 ITerritory t = PreferenceUtils.getTerritory(mContext);
        	 if(t!=null){
        		 // The column stays null when no territory is stored.
        		 res = PreferenceUtils.getTerritory(mContext).getName();
        	 }
            break;
        case 5:
            res = isValidTerritory()?"0":"1"; // true if territory is not supported
            break;
        case 6: // territoryNoSupportedMessage text,
            String formatString = mContext.getString(R.string.widget_invalid_territory);
        	t = PreferenceUtils.getTerritory(mContext);
        	if(t!=null){
            // The territory name fills the format placeholder of the invalid-territory message;
            // with no territory the column is null.
            res = String.format(formatString, t.getName());
        	}
            break;
        case 7: // catalogVersion text,
            res = PreferenceUtils.getCatalogDbFile(mContext);

            break;
        case  8:// catalogDate long
        	// The date as decimal text, matching the long from getLong.
        	res = String.format("%d", PreferenceUtils.getCatalogDate(mContext));
        	break;
        case 9: // refreshOnOpen integer
            boolean bval = SyncSettingUtil.isRefreshWhenOpen(mContext, "com.dalbevio.watch.auth");
            res = bval ? "1" : "0";

            break;
        default:
            
            
            break;
        }
        // Unknown columns return null.
        return res;
    };

    @Override
    public boolean isNull( int column )
    {
        return false;
    }

}
