/*
 * Holds one static helper that takes a Context and a Cursor and returns an IContributor; it yields
 * null for any input.
 */
package com.dalbevio.database.tablebuilders.gracenote;

import android.content.Context;
import android.database.Cursor;

import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributor;

public class GNUtils {
	public static IContributor getContributorFromCursor(Context ctx, Cursor cursor){
		return null;
	}
}
