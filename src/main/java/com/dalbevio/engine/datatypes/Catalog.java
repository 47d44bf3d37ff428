/*
 * Builds a catalog from a SAX event stream and writes it back as XML. Catalog tracks nesting depth
 * in level and the current second-level tag in mCurrentTag. A recognised tag at depth two appends
 * a new CatalogGroup or Item, and every later event until that tag closes goes to the last entry
 * of the matching list. Version text is stored directly. toXmlString emits the version, then all
 * groups, then all items, so groups come before items whatever their order in the input.
 */
package com.dalbevio.engine.datatypes;

import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.ICatalog;
import com.dalbevio.engine.interfaces.datatypes.ICatalogGroup;
import com.dalbevio.engine.interfaces.datatypes.IItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The Class Catalog represents a catalog parsed from XML.
 * It contains a list of groups and a list of items.
 *
 */
public class Catalog extends BaseType<ICatalog.XmlElementName> implements ICatalog {

    private static final long serialVersionUID = -4425581288008328397L;
	private ArrayList<ICatalogGroup> mGroups = new ArrayList<ICatalogGroup>();
	private ArrayList<IItem> mItems = new ArrayList<IItem>(100);
	private String mVersion;

    private static final String TAG = Catalog.class.getName();

    XmlElementName mCurrentTag;
    /**
     * Depth of the open element: 1 inside the root, 2 inside one of its direct children;
     * startElement raises it and endElement lowers it before either checks it.
     */
    int level = 0;

    protected Catalog() {
        super(XmlElementName.values() );
    }

    protected Catalog(XmlElementName[] tags) {
        super(XmlElementName.values());
    }

    @Override
    public ArrayList<IItem> getItems() {
        // Returns the backing list itself, so changes made by the caller change this catalog and
        // its XML output.
        return mItems;
    }

    @Override
    public ArrayList<ICatalogGroup> getGroups() {
        return this.mGroups;
    }

    @Override
    public String getVersion() {
        return mVersion;
    }

    @Override
    public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException {
        StringBuilder bs = new StringBuilder(1228);
        bs.append("<"+XmlElementName.getCatalog+">");
        if(mVersion != null){
            bs.append("<"+XmlElementName.version+">"+mVersion+"</"+XmlElementName.version+">\n");
        }
        for(ICatalogGroup cs : mGroups){
            bs.append(cs.toXmlString()+"\n");
        }
        
        for(IItem i : mItems){
            bs.append((i).toXmlString()+ "\n");
        }
        bs.append("</"+XmlElementName.getCatalog+">");
        return bs.toString();
    }

    @Override
    public String toJsonString() {
        return null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String value = new String(ch, start, length);
        // Text outside any tracked child, such as whitespace between second-level elements,
        // arrives while mCurrentTag is null and is dropped.
        if(mCurrentTag == null || value.length() == 0 ){
             return;
        }
        switch(mCurrentTag){
            case version: 
                // Each call replaces mVersion with the chunk of text it receives.
                this.mVersion = value; 
                break;
            case group:
                mGroups.get(mGroups.size()-1).characters(ch, start, length);
                break;
            case item:
                mItems.get(mItems.size()-1).characters(ch, start, length);
                break;
            default:
                return;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        level--; 
        // this is to prevent the client to set anything with the <catalog> tag
        XmlElementName temptag;
        temptag = getTag(localName);
        // Example: </group> at depth 2 lowers level to 1 and matches mCurrentTag, so tracking
        // stops; the group itself never receives this closing event, only those of its nested
        // elements.
        if(temptag != null && temptag.equals(mCurrentTag) && level == 1){
            mCurrentTag = null;
            return; 
        }else if(mCurrentTag != null){
            switch(mCurrentTag){
            case group:
                mGroups.get(mGroups.size()-1).endElement(uri, localName, qName);
                break;
            case item:
                mItems.get(mItems.size()-1).endElement(uri, localName, qName);
                break;
            default:
                return;
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        level ++;
        // Only the root (level 1) and its direct children (level 2) can change mCurrentTag; an
        // element at level 3 or deeper is forwarded even if its name matches a catalog tag. A
        // recognised root tag creates no entry and reaches the default case below.
        if(level <=2 ){  // this is to prevent the client to set anything with the <catalog> tag
            XmlElementName temptag = getTag(localName);
            if(temptag != null){
                mCurrentTag = temptag;
                createNewObjectInList();
            }else if(mCurrentTag == null){
                return;
            }
        }
        // mCurrentTag is null when an element deeper than level 2 has no recognised ancestor,
        // and such an element is ignored.
        if(mCurrentTag == null){
            return;
        }
        switch(mCurrentTag){
        case group:
            mGroups.get(mGroups.size()-1).startElement(uri, localName, qName, atts);
            break;
        case item:
            mItems.get(mItems.size()-1).startElement(uri, localName, qName, atts);
            break;
        default:
            return;
        }

    }

    /**
     * Appends an empty entry for group or item, so the forwarding in startElement, characters and
     * endElement can reach it as the last element of its list; other tags add nothing.
     */
    private void createNewObjectInList() {
        switch(mCurrentTag){
            case group:
                mGroups.add(new CatalogGroup(ICatalogGroup.XmlElementName.values()));
                break;
            case item:
                mItems.add(new Item());
                break;
            default:
                break;
        }
    }

}
