/*
 * Reads a companion key/value properties file, whose path is set separately by setAttribute, into
 * a list of attributes and a numeric file id. It parses lazily and only once: getAttribute and
 * getFileId trigger the load, and a flag stops any later parse. setAttribute has to be called
 * before the first getter; otherwise getAttribute returns a new empty list and getFileId returns
 * 0.
 */
package com.dalbevio.engine.utils;

import android.text.TextUtils;

import com.dalbevio.engine.datatypes.Attribute;
import com.dalbevio.engine.interfaces.datatypes.IAttribute;
import com.dalbevio.engine.interfaces.datatypes.IMutableAttribute;
import com.dalbevio.sdjcore.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AttrFile extends File 
{
	private List<IAttribute> mAttributeList = null;
	private String	mAttributeFilePath = null;
	private int	mFileId = 0;
	
	private boolean mAttributesLoaded = false;
	
	public AttrFile(String path)
	{
		super(path);
	}

	private void getInfoFromFile()
	{
		if(!mAttributesLoaded)
		{
			// The flag is set before reading, so a failed or partial parse is never retried and
			// the list keeps whatever was added before the failure.
			mAttributesLoaded = true;
			//create an empty list
			mAttributeList = new ArrayList<IAttribute>();
			File file = new File(mAttributeFilePath);
			if(file.exists() == true)
			{
				//get data from properties files
				FileInputStream input = null;
				try
				{
					
					input = new FileInputStream(file);

					Properties fileProperties = new Properties();

					fileProperties.load(input);
					Set<Map.Entry<Object, Object>> propertySet = fileProperties.entrySet();
					for(Map.Entry<Object,Object> entry : propertySet)
					{
						// Matches any key that contains "fileId", not only that exact key.
						if(entry.getKey().toString().contains("fileId"))
						{
							// A non-numeric value throws NumberFormatException, which the general
							// catch below handles, and the loop then stops.
							mFileId =Integer.valueOf(entry.getValue().toString());
						}
						else
						{
							IMutableAttribute attribute = new Attribute();
							String type =entry.getKey().toString();
							if(!TextUtils.isEmpty(type)&&type.contains(";"))
							{
								// Keeps the text after the last ';', so the ';' itself is dropped
								// from the type.
								type = type.substring(type.lastIndexOf(";") + 1);
							}
							// For example, the key "video;codec" gives the type "codec", and a key
							// without ';' is used whole.
							attribute.setTypeAsString(type);
							attribute.setValueAsString(entry.getValue().toString());
							
							Log.d(this, mAttributeFilePath + " key:" + entry.getKey().toString() + " value:" + entry.getValue().toString());

							mAttributeList.add(attribute);
						}
					}
					
				}catch(FileNotFoundException e){
					Log.i(this, "There is no attribute file fpr video: " + mAttributeFilePath);
				} catch (IOException ioEx) {
					ioEx.printStackTrace();
				} catch (ClassCastException clEx) {
					clEx.printStackTrace();
				} catch (Exception ex)
				{
					ex.printStackTrace();
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}

	public List<IAttribute> getAttribute()
	{
		// Once loaded, the list is non-null even when the file was missing, so later calls return
		// the same list.
		if(mAttributeList != null) {
			return mAttributeList;
		} else if (  mAttributeFilePath != null && mAttributeFilePath.length()!= 0 )
		{
			getInfoFromFile();
			return mAttributeList;
		} else {
			return new ArrayList<IAttribute>();
		}
	}
	public void setAttribute(String attributePath)
	{
		mAttributeFilePath = attributePath;
	}
	
	/**
	 * return 0 if there is no FileId, otherwise return FileID.
	 */
	public int getFileId()
	{
		// A stored id of 0, meaning none found, sends the call into getInfoFromFile again, where
		// the loaded flag makes it a no-op.
		if(mFileId > 0) {
			return mFileId;
		} else if (  mAttributeFilePath != null && mAttributeFilePath.length()!= 0 )
		{
			getInfoFromFile();
			return mFileId;
		} else {
			return 0;
		}
	}


}
