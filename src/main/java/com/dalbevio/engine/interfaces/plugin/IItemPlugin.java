/*
 * Plugin that maps an Android Context and a catalogue group name, such as
 * WATCH_LITE_CATALOGUE_GROUP, to an int array.
 */
package com.dalbevio.engine.interfaces.plugin;

import android.content.Context;

import com.dalbevio.engine.interfaces.IPlugin;

public interface IItemPlugin extends IPlugin {
	
	public static final String WATCH_LITE_CATALOGUE_GROUP = "LITE_GLANCE_LAYER";

	public int[] getItemIs(Context context, String catalogGroup);

}
