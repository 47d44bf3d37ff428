/*
 * Represents a registered device that is read from XML through the SAX callbacks or from a
 * database row, and written back as an XML fragment or a ContentValues row. startElement sets
 * mCurrentTag, characters stores text into the field that tag names, and endElement clears it. The
 * status string and the status timestamp are kept exactly as received. Each call to getStatus
 * converts the string into a DeviceStatus, and each call to getLocalizedStatusDate reparses the
 * timestamp into the device's time zone.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.DevicesDataTableBuilder;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IAttribute;
import com.dalbevio.engine.interfaces.datatypes.IDevice;
import com.dalbevio.sdjcore.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Device extends BaseType<IDevice.XmlElementName>
		implements IDevice {

	private static final long serialVersionUID = -5426638903125032067L;
	
	String TAG = Device.class.getName();
	
	private String mId;
	private String mStatus;
	private String mStatusDate;
	private String mLabel;
	private String mDeviceId;
	private String mDeviceUrl;
	private String mDeviceDescription;
	
	/**
	 * Set by startElement and cleared by endElement once the matching element closes; while it is
	 * null, characters ignores incoming text.
	 */
	IDevice.XmlElementName mCurrentTag;
	
	public Device() 
	{
		super(IDevice.XmlElementName.values());
	}

	@Override
	public String toXmlString() {
		StringBuilder sb = new StringBuilder(128);
		sb.append("<" + IDevice.XmlElementName.device + ">");
		sb.append(putTags(IDevice.XmlElementName.id.name(), mId + ""));
		sb.append(putTags(IDevice.XmlElementName.status.name(), mStatus));
		sb.append(putTags(IDevice.XmlElementName.status_date.name(), mStatusDate));
		sb.append(putTags(IDevice.XmlElementName.label.name(), mLabel));
		sb.append(putTags(IDevice.XmlElementName.device_id.name(), mDeviceId));
		sb.append(putTags(IDevice.XmlElementName.device_url.name(), mDeviceUrl));
		sb.append(putTags(IDevice.XmlElementName.device_description.name(), mDeviceDescription));
		
		sb.append("</" + IDevice.XmlElementName.device + ">");
		return sb.toString();
	}

	@Override
	public DeviceStatus getStatus() {
		DeviceStatus ds=DeviceStatus.unknown;
		try {
			// Enum valueOf is case-sensitive and throws on null, so "active" gives active, while
			// "Active", an unlisted value or a missing status all fall back to unknown after being
			// logged.
			ds=DeviceStatus.valueOf(mStatus);			
		} catch (Exception e) {
			Log.e(this,"Device status not on list ds="+mStatus,e);
		}
		
		return ds;
	}
	
	@Override
	public boolean isActive(){
		// Goes through getStatus, so an unrecognized status string counts as inactive.
		return getStatus()==DeviceStatus.active;
	}


	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		String tempChars = new String(ch, start, length);
		// Text that arrives outside a recognized element, or after its closing tag, is not stored.
		if (mCurrentTag != null) {
			// Ignore empty chunks
			if (tempChars.length() != 0) {
				switch (mCurrentTag) {
				case id:
					mId = tempChars;
					break;
				case status:
					mStatus = tempChars;
					break;
				case status_date:
					mStatusDate = tempChars;
					break;
				case label:
					mLabel = tempChars;
					break;
				case device_id:
					mDeviceId = tempChars;
					break;
				case device_url:
					mDeviceUrl = tempChars;
					break;
				case device_description:
					mDeviceDescription = tempChars;
					break;
				}
			}
		}
	}


	/**
	 * Rewrites the zone suffix into a form the 'z' pattern accepts. "T10:15:30Z" becomes
	 * "T10:15:30GMT-00:00", and "T10:15:30+02:00" becomes "T10:15:30GMT+02:00". Any input without
	 * a trailing Z is assumed to end in a six-character offset.
	 */
	private static Date parse(String inputDate) throws ParseException {
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
	    if (inputDate.endsWith("Z")) {
	    	inputDate= inputDate.substring(0, inputDate.length()-1)+ "GMT-00:00";
	    } else {
	    	// Time zone suffix in the form +hh:mm
	    	int inset = 6;
	    	// Input shorter than six characters throws StringIndexOutOfBoundsException here, not
	    	// ParseException.
	    	String s0 = inputDate.substring(0, inputDate.length() - inset);
	    	String s1 = inputDate.substring(inputDate.length() - inset, inputDate.length());
	    	inputDate = s0 + "GMT" + s1;
	    }
	    
	    return df.parse(inputDate);

	}
	
	@Override
	public String getLocalizedStatusDate(String formater) 
	{
		String s0;
		try {
			s0=mStatusDate;
			// Parsing gives an absolute instant, which is then formatted with the given pattern in
			// the device's default time zone. If parsing fails, the raw stored string is returned
			// unchanged.
			Date date=parse(s0);
		    SimpleDateFormat sdf=new SimpleDateFormat(formater); 
		    sdf.setTimeZone(TimeZone.getDefault()); 
		    s0=sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			s0=mStatusDate;
		}
		return s0;
	}
	@Override
	public String getLocalizedStatusDate() {
		// Uses a fixed pattern with 24-hour time and no zone suffix.
		return getLocalizedStatusDate("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	throws SAXException {
		// Clean current tag if closing current tag
		if ((mCurrentTag != null) && (mCurrentTag.equals(getTag(localName)))) {
			mCurrentTag = null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		mCurrentTag = getTag(localName);
	}
	
    @Override
    public String toJsonString() throws EngineNotInitializedException
    {
        return null;
    }

	@Override
	public String getId() 
	{
		return mId;
	}
	

	@Override
	public String getStatusDate()
	{
		return mStatusDate;
	}

	@Override
	public String getLabel() 
	{
		return mLabel;
	}
	
	@Override
	public String getDeviceId()
	{
		return mDeviceId;
	}
	
	@Override
	public String getDeviceDescription()
	{
		return mDeviceDescription;
	}
	
	@Override
	public ContentValues getContentValues() 
	{
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("_id",
						  this.getId());
		contentValues.put("label",
						  this.getLabel());
		contentValues.put("statusDate", 
						  this.getStatusDate());
		// Stores the raw string rather than getStatus(), so a status the enum does not list
		// survives a round trip through the database unchanged.
		contentValues.put("status",
						  this.mStatus);
		contentValues.put("description",
						  this.getDeviceDescription());
		// The deviceUrl column is written here so that loadFromCursor can read it back.
		contentValues.put("deviceUrl",
						  this.mDeviceUrl);
		contentValues.put("deviceID",
						  this.getDeviceId());
		
		return contentValues;
	}

	@Override
	public Uri getCacheTruncateUri() {
		return DevicesDataTableBuilder.CONTENT_TRUNCATE;
	}

	@Override
	public Uri getCacheFlushUri() {
		return DevicesDataTableBuilder.CONTENT_FLUSH;
	}

	@Override
	public Uri getCacheUri() {
		// The id becomes the last path segment of the devices content URI, so an id of "7" gives
		// the content URI followed by "/7".
		return Uri.withAppendedPath(DevicesDataTableBuilder.CONTENT_URI,
									this.getId());
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
		// Load the data from the database
		this.mId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
		this.mDeviceDescription = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		this.mLabel = cursor.getString(cursor.getColumnIndexOrThrow("label"));
		this.mDeviceId = cursor.getString(cursor.getColumnIndexOrThrow("deviceID"));
		this.mStatusDate = cursor.getString(cursor.getColumnIndexOrThrow("statusDate"));
		this.mStatus = cursor.getString(cursor.getColumnIndexOrThrow("status"));
		this.mDeviceUrl = cursor.getString(cursor.getColumnIndexOrThrow("deviceUrl"));
	}

	@Override
	public List<IAttribute> getAttributes() {
		return null;
	}

}
