/*
 * Holds a catalog link and version parsed from SAX events and writes them back as XML.
 * startElement records which element is being read, characters stores its text as the link or the
 * version, and endElement clears the record when that same element closes. toXmlString nests
 * catalog and version elements inside a getCatalog element.
 */
package com.dalbevio.engine.datatypes;

import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.ICatalogLinks;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CatalogLinks extends BaseType<ICatalogLinks.XmlElementName>
		implements ICatalogLinks {

	private static final String TAG = CatalogLinks.class.getName();
	private static final long serialVersionUID = -5615666918685586410L;

	private String mLink;
	private String mVersion;
	private XmlElementName currentTag;

	protected CatalogLinks() {
		super(XmlElementName.values());
	}

	@Override
	public String toXmlString()
	{
		StringBuilder sb=new StringBuilder(128);
		sb.append("<"+XmlElementName.getCatalog+">");
		sb.append(putTags(XmlElementName.catalog.name(), mLink));
		sb.append(putTags(XmlElementName.version.name(), mVersion));
		sb.append("</"+XmlElementName.getCatalog+">");
		return sb.toString();
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String text=new String(ch,start,length);
		// Text outside a catalog or version element is ignored.
		if(currentTag!=null && text.length()!=0)
		{
			switch (currentTag) {
			case catalog:
				mLink=text;
				break;
			case version:
				mVersion=text;
			default:
				break;
			}
		}
	}

	@Override
	public String getLink() {
		return mLink;
	}

	@Override
	public String getVersion() {
		return mVersion;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(currentTag !=null && currentTag.equals(getTag(localName)))
		{
			currentTag=null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Every start tag replaces the current tag, so an unknown element yields null and its text
		// is dropped.
		currentTag = getTag(localName);
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException
	{
		return null;
	}

}
