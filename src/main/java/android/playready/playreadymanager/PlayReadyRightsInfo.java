/*
 * Holds the rights data for one PlayReady file, and is the type returned by the native rights
 * query in PlayReadyManager. A single PlayReadyRights record in the field rights is what
 * PrintRights logs, while addDRMRightsObject collects further records in the list. The nested
 * classes are plain value holders.
 */
package android.playready.playreadymanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class PlayReadyRightsInfo {
	public static String TAG = "PlayReadyRightsInfo";
	public ArrayList<PlayReadyRights> PlayReadyArrayRightsObj = new ArrayList<PlayReadyRightsInfo.PlayReadyRights>();
	
	public PlayReadyRights rights; 

	public PlayReadyRightsInfo(){
		
	}
	/**
	 * Logs only the single rights record, never the list. Count is read at indices 0 to
	 * NumCounts-1, so it must hold at least NumCounts entries. A NumDates of 1 logs start, and any
	 * larger value logs end.
	 */
	public void PrintRights()
	{
		Log.i(TAG,"Printing Rights");
		Log.e(TAG,"rightsInfo.PlayReadyRights.StreamId =" + rights.StreamId);
		Log.e(TAG,"rightsInfo.PlayReadyRights.NumCounts =" + rights.NumCounts);
		Log.e(TAG,"rightsInfo.PlayReadyRights.NumDates =" + rights.NumDates);
		Log.e(TAG,"rightsInfo.PlayReadyRights.Category =" + rights.Category);
		Log.e(TAG,"rightsInfo.PlayReadyRights.Vague =" + rights.Vague);
		Log.e(TAG,"rightsInfo.PlayReadyRights.CategoryStr="+ rights.CategoryStr);
		if (rights.NumCounts > 0) {
				for (int ct = 0; ct<rights.NumCounts; ct++ ) {
			  Log.e(TAG,"rightsInfo.PlayReadyRights.Count =" + rights.Count[ct]); } }
		
		if (rights.NumDates > 0) {
			 if (rights.NumDates == 1)	
			 {
				 Log.e(TAG,"Using Calendar the date time info is =" + rights.start.getTime().toString());
			 }
			 else
			 {
				 Log.e(TAG,"Using Calendar the date time info is =" + rights.end.getTime().toString());
			 }
			
			
		}
		}
	
	public void addDRMRightsObject(PlayReadyRights rightsObj)
	{
		Log.i(TAG,"Adding the Object in PlayReadyRightsInfo");
		// The list is created when it is declared, so this null branch runs only if the public
		// field was later set to null.
		if(null != PlayReadyArrayRightsObj)
		{
			PlayReadyArrayRightsObj.add(rightsObj);
			Log.i(TAG,"Object is added");
		}
		else
		{
			Log.i(TAG,"PlayReadyArrayRightsObj is NULL");
		}
	}
	public static class PlayReadyRights
	{
		public long StreamId;
		public long NumCounts;
		public long[] Count;
		public long NumDates;
		public long Category;
		public String CategoryStr;
		public long Vague;
		public Calendar start;
		public Calendar end;	
	}

	public static class PlayReadyDrmFileTime {
		/**
		 * Both halves start at -1, so a value never filled in can be told apart from a real zero.
		 */
		public int HighDateTime = -1;
		public int LowDateTime = -1;
	}

	public static class PlayReadyDateConstraints {
		public int tm_year = -1; // Year constraint
		public int tm_mon = -1; // Month constraint
		public int tm_mday = -1; // Day constraint
		public int tm_hour = -1; // Hour constraint
		public int tm_min = -1; // Min constraint
		public int tm_sec = -1; // Sec constraint
	}
}
