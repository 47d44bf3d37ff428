package com.dalbevio.engine.datatypes;

import android.database.Cursor;

import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IAttribute;
import com.dalbevio.engine.interfaces.datatypes.IMutableAttribute;
import com.dalbevio.sdjcore.Log;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An attribute (type and value) of an item, read from a cursor or from XML.
 * Types and values that are not recognised are kept as plain strings.
 */
public class Attribute extends BaseType<IAttribute.XmlElementName> implements IMutableAttribute {
	
	 private static final long serialVersionUID = -4997354717233191478L;
	 private IAttribute.AttributeType mType = null;
	 private AttributeValue mAttributeValue = null;
	 private String mUnrecognizedType = null;
	 private String mUnrecognisedValue = null;
	 /** Field to store the Attribute name when getting data from Server i.s.o cursor. */
	 private String mAttNameInTag = null;
	 private boolean mInAttribute;

    public Attribute() {
        super(IAttribute.XmlElementName.values());
    }

    protected Attribute(IAttribute.XmlElementName[] tags) {
		super(tags);
	}
	
	/** 
	 * Enum <code>AttributeValue</code> defines the actual values of the Attributetypes. <code>dbString</code> is the string value as used in 
	 * the db.
	 * */
	private static enum AttributeValue {
		audio_stereo("stereo"),audio_dobly("dolby_digital"),audio_51("5.1"),audio_71("7.1"),resolution_hd1080p("hd1080p"),resolution_hd720p("hd720p"),resolution_sd("sd"),
        video_2D("1"), video_3D("2");
		
		private String stringType;
		
		AttributeValue(String t) {
			this.stringType = t;
		}
		
		public String getDbString() {
			return stringType;
		}
		
		/**
		 * Matching is exact and case-sensitive. A null argument matches nothing and returns null,
		 * because equals is called on the constant's string.
		 */
		public static AttributeValue valueOfDbString(String _value) {
			for (AttributeValue value : AttributeValue.values()) {
				if (value.getDbString().equals(_value))
					return value;
			}
			return null;
		}
	}
	
	@Override
	public IAttribute.AttributeType getType() {
		return mType;
	}
	
    @Override
	public String getTypeAsString() {
		// Either mType or mUnrecognizedType holds the type. The enum name is returned, not the
		// string that was parsed.
		return (mType == null) ? mUnrecognizedType : mType.name();
	}
    
    public AttributeValue getValue() {
    	return mAttributeValue;
	}
    
    @Override
    public String getValueAsString() {
    	// A recognised value comes back as its dbString, for example "5.1". toXmlString writes this
    	// string, so the output uses the db form.
    	return (mAttributeValue == null) ? mUnrecognisedValue : mAttributeValue.getDbString();
	}

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text is applied only between the start and end of an <attribute> tag whose name was
        // read. SAX may split text into several calls, and each call overwrites the value with its
        // own chunk.
        if(mInAttribute == true && mAttNameInTag != null){
            String value = new String(ch, start, length);
            setTypeFromStringOnAtribute(mAttNameInTag, this);
            setValueFromStringOnAtribute(value, this);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The name is cleared at every end tag, so text after a nested child closes is ignored.
        mAttNameInTag = null;
        if(localName.equals("attribute")){
            mInAttribute = false;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if(localName.equals("attribute")){
            mInAttribute = true;
            // The type comes from the tag's "name" attribute, not from a child element. If it is
            // missing, mAttNameInTag stays null and the text of this tag is skipped.
            int index = atts.getIndex(IAttribute.XmlElementName.name.name()); 
            if(index!=-1){
                mAttNameInTag = atts.getValue(index);
            }else{
                Log.e(this, "attribute tag does not include attribute name");
            }
        }
    }

    @Override
    public String toJsonString() throws EngineNotInitializedException {
        return null;
    }

    @Override
    public String toXmlString() {
        StringBuilder xmlString = new StringBuilder(128);
        HashMap<String, String> attribs = new HashMap<String, String>();
        // The type goes into the name attribute and the value becomes the tag body, matching what
        // startElement and characters read back. Neither string is escaped.
        attribs.put(IAttribute.XmlElementName.name.name(), getTypeAsString());
        String value = getValueAsString();
        xmlString.append(putTags("attribute", value, attribs));
        
        return xmlString.toString();
    }
    
    /**
     * Create an Attribute object from cursor
     * @param c  Cursor object and must have the proper structure table
     * The field 0 must be the Type, and the filed number 1 must be the value
     * @return <code>Attribute</code> object respectively
     */
    public static Attribute createFromCursor(Cursor c) {
        Attribute tempAttribute = new Attribute(IAttribute.XmlElementName.values());
        // Column 0 is read as the type and column 1 as the value. The cursor must already be on a
        // row.
        String att_name = c.getString(0);
        String value = c.getString(1);
        setTypeFromStringOnAtribute(att_name, tempAttribute);
        setValueFromStringOnAtribute(value, tempAttribute);
        return tempAttribute;
    }

    private static void setTypeFromStringOnAtribute(String att_name, Attribute tempAttribute) {
        try {
            // valueOf throws on null or unknown names. Both cases fall through to storing the raw
            // string, so mType stays null.
            tempAttribute.mType = IAttribute.AttributeType.valueOf(att_name);
        }
        catch (Exception e) {
            Log.w("Attribute","getArrtibuteFromCursor getting type from "+att_name+" failed.");
            tempAttribute.mUnrecognizedType = att_name;
        }
    }

    private static void setValueFromStringOnAtribute(String value, Attribute tempAttribute) {
        tempAttribute.mAttributeValue = AttributeValue.valueOfDbString(value);
        if(tempAttribute.mAttributeValue == null) {
            Log.w("Attribute","getArrtibuteFromCursor getting value from "+value+" failed.");
            tempAttribute.mUnrecognisedValue = value;
        }
    }
    
    @Override
    public String toString(){
        return String.format("Attribute type=%s value=%s urecogType=%s urecogVal=%s", mType, mAttributeValue, mUnrecognizedType, mUnrecognisedValue);
    }

    @Override
    public void setValueAsString(String attributeValue) {
        setValueFromStringOnAtribute(attributeValue, this);
    }

    @Override
    public void setTypeAsString(String attributeType) {
        mType = null;
        setTypeFromStringOnAtribute(attributeType, this);
    }

}
