/*
 * Declares a configuration store. Settings load from a named file or an InputStream, optionally
 * overwriting default files, and are read back by property name as strings, booleans, integers,
 * longs or string arrays. Values can be set, and named files can be watched for changes.
 */
package com.dalbevio.sdjcore.interfaces;

import android.content.Context;

import java.io.InputStream;

public interface IConfig {

    String getString(String property);

    Boolean getBoolean(String property);

    Integer getInteger(String property);

    Long getLong(String property);

    String[] getStringArray(String property);

    String setValue(String key, String value);

    void initialize(Context context);

    boolean loadSetting(String filename, boolean overwriteDefaultFiles);

    boolean loadSetting(String filename);

    boolean loadSetting(InputStream is);

    boolean loadSetting(InputStream is, boolean overwriteDefaultFiles, boolean manditoryParams);

    void observeFileForChanges(String filename);

    void stopFileObserver(String filename);

    String getSettingValue(String property);

    boolean isInitialised();

}
