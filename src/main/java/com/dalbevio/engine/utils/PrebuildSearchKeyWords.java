/*
 * Rebuilds a denormalized table, tblSearchKeyWords, holding each item's ID, its comma-joined actor
 * names, comma-joined director names and a combined title|actors|directors search string. The
 * database sits in a static field set by the constructor, so every instance and both build methods
 * share whichever non-null database was passed last. createCatalogSearchKeyWordTable resolves
 * names through tblPersons by personID, while createLicensedSearchKeyWordTable reads the name
 * column of tblItemPersons directly. Each drops the old table first, so the content is always
 * rebuilt from scratch.
 */
package com.dalbevio.engine.utils;

import android.database.sqlite.SQLiteDatabase;

import com.dalbevio.sdjcore.Log;

public class PrebuildSearchKeyWords {
	

	  private static final String LOG_TAG = PrebuildSearchKeyWords.class.getSimpleName();
 
	 private static final String TAG = "tblSearchKeyWords";
	 /**
	  * Static, so any instance's constructor changes the database used by all; a null argument
	  * keeps the earlier value.
	  */
	 private static SQLiteDatabase db_ = null;
	 
	 
	  /**
	     * Column names of the search keywords table.
	     */
	  public interface IColumns {
	        public static final String ITEM_ID = "itemID";
	        public static final String SEARCH_KEY_WORDS = "searchKeyWords";
	        public static final String ACTOR_LIST = "actors";
	        public static final String DIRECTOR_LIST = "directors";
	  }
	  
	  public PrebuildSearchKeyWords(SQLiteDatabase dbtable){
		  
		  if (dbtable != null) db_ = dbtable;
		  else Log.d(LOG_TAG, "db input is null ,cannot write searchkeywork table");
		  
	  }
	  
	  public static String getTableName(){
		  
		  return TAG;
	  }

	


		public void createCatalogSearchKeyWordTable() {
		// With no database, the call only logs and returns.
		if (db_ == null) 
			Log.d(LOG_TAG, "db = null") ;
		else{
			
			String sqlToExecute = "";
			
			String dropOldTable = "DROP TABLE IF EXISTS "  +  getTableName();
			
			sqlToExecute += (dropOldTable);
			
			// Dropping first makes the following IF NOT EXISTS always create a fresh table from
			// current data.
			db_.execSQL(sqlToExecute);
		    
			Log.d (LOG_TAG , "start write new table") ;
		   
			String oldTable = " create table IF NOT EXISTS  " + getTableName() +" as" ;
    	
			// ifnull turns a missing title or name list into an empty segment. An item titled Heat
			// with actors A and B and no director gets Heat|A,B|.
			String subquery =" select tblItems.itemID as itemID , actorList.name as actors , directorList.name as directors , ( ifnull(tblItems.title,'')||'|'||ifnull(actorList.name,'')||'|'||ifnull(directorList.name,''))  as searchKeyWords  from  tblItems " ;
		
			oldTable += subquery;
			
			// Outer joins keep items with no actor or director rows, which then carry null in
			// those columns; group_concat joins several names with commas.
			String left_Join_actor = "left outer JOIN ( select tblItemPersons.itemID ,group_concat(tblPersons.name) as name from tblItemPersons,tblPersons where tblItemPersons.personID = tblPersons.personID and (tblItemPersons.type = \"actor\") group by itemID ) as actorList on tblItems.itemID = actorList.itemID ";
			
			oldTable += left_Join_actor;
			
			
			String left_Join_director = " left outer JOIN ( select tblItemPersons.itemID ,group_concat(tblPersons.name) as name from tblItemPersons,tblPersons where tblItemPersons.personID = tblPersons.personID and (tblItemPersons.type = \"director\") group by itemID ) as directorList on tblItems.itemID = directorList.itemID ";
			 
			oldTable += left_Join_director;
			
		
		    
			db_.execSQL(oldTable);
	  }
}
	  
		public void createLicensedSearchKeyWordTable() {
			if (db_ == null) Log.d(LOG_TAG, "db = null") ;
			else{
				
				String sqlToExecute = "";
				
				String dropOldTable = "DROP TABLE IF EXISTS "  +  getTableName();
				
				sqlToExecute += (dropOldTable);
				
				db_.execSQL(sqlToExecute);
			
				String oldTable = "create table IF NOT EXISTS  " + getTableName() + " as " ;
				
				// Same shape as the catalog query, but names come from tblItemPersons itself,
				// without a join to tblPersons.
				String query = "select tblItems.itemID as itemID, " +
						"actorList.name as actors , directorList.name as directors , ( ifnull(tblItems.title,'')||'|'||ifnull(actorList.name,'')||'|'||ifnull(directorList.name,'')) as searchKeyWords from  tblItems " +
						"left outer JOIN ( select tblItemPersons.itemID ,group_concat(tblItemPersons.name) as name from tblItemPersons where (tblItemPersons.type = \"actor\") group by itemID ) as actorList on tblItems.itemID = actorList.itemID " +
						"left outer JOIN ( select tblItemPersons.itemID ,group_concat(tblItemPersons.name) as name from tblItemPersons where (tblItemPersons.type = \"director\") group by itemID ) as directorList on tblItems.itemID = directorList.itemID " ;
				
				oldTable += query;
				
			    
				db_.execSQL(oldTable);
		  }
	}

}
