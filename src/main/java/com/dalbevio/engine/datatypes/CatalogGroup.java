/*
 * Models a catalog group: id, name, type, item ids, sub-group ids and image URIs keyed by
 * geometry. It is filled in one of three ways: by SAX events, from a database cursor row through
 * getCatalogGroupFromCursor, or through setters. During SAX parsing a depth counter tells this
 * group's own elements apart from nested group elements, and each nested group is handed to a
 * child CatalogGroup kept in mGroups. toXmlString writes that parsed shape back as nested group
 * elements. Image URIs can be fetched from an IItemProvider, which happens only when mAppContext
 * is non-null.
 */
package com.dalbevio.engine.datatypes;

import android.content.Context;
import android.database.Cursor;

import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.ICatalogGroup;
import com.dalbevio.engine.interfaces.providers.IGroupItemsProvider;
import com.dalbevio.engine.interfaces.providers.IItemProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CatalogGroup extends BaseType<ICatalogGroup.XmlElementName> implements ICatalogGroup{

	private static final long serialVersionUID = -5842617201880366998L;

	private static final String TAG = CatalogGroup.class.getName();

	// Database Export Constants
	public static final String[] COULUMNS_ORDER = new String[] {
			"tblGroups.groupID",
			"tblGroups.name",
			"tblGroups.type" };

	/**
	 * Column positions used by getCatalogGroupFromCursor: the cursor must hold id, name, type,
	 * comma-separated sub-group ids and comma-separated item ids at positions 0 to 4, while
	 * COULUMNS_ORDER names only the first three.
	 */
	private static final int DB_GROUP_ID = 0;
	private static final int DB_GROUP_NAME = 1;
	private static final int DB_GROUP_TYPE = 2;
	private static final int DB_GROUP_GROUPS = 3;
	private static final int DB_GROUP_ITEMS = 4;

	// links to subgroup
	private List<ICatalogGroup> mGroups;
	/**
	 * Sub-group ids as loaded from the database or given to setGroupsById; these are kept apart
	 * from mGroups, which holds only the groups built while parsing XML.
	 */
	private int[] mGroupIds;
	private Context mAppContext;
	private String mType;

	private String mName;

	private HashMap<String, String> mImageUris = new HashMap<String, String>();

	private int[] mItems;

	private int mOrder;

	private String mReserved;
	private int mId;

	// helper to parser
	private ICatalogGroup.XmlElementName mCurrentTag;
	/**
	 * Text collected for the element now open; it is reset on each recognised start tag.
	 */
	private String mText = "";
	/**
	 * While true, every SAX event is forwarded to the last group in mGroups instead of being
	 * handled here.
	 */
	private boolean isInSubGroup;
	/**
	 * Element nesting depth: 1 inside this group's own element, 2 inside its direct children.
	 */
	private int level=0;

	public CatalogGroup() {
		super(ICatalogGroup.XmlElementName.values());
	}

	protected CatalogGroup(XmlElementName[] names) {
		super(names);
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public void setId(Integer id) {
		this.mId = id;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String name) {
		this.mName = name;
	}

	@Override
	public String getType() {
		return mType;
	}

	@Override
	public void setType(String type) {
		this.mType = type;
	}

	@Override
	public int[] getItems() {
		return mItems;
	}

	@Override
	public void setItems(int[] items) {
		this.mItems = items;
	}

	@Override
	public int getOrder() {
		return mOrder;
	}

	@Override
	public void setOrder(int order) {
		this.mOrder = order;
	}

	@Override
	public String getReserved() {
		return mReserved;
	}

	@Override
	public void setReserved(String reserved) {
		this.mReserved = reserved;
	}

	/**
	 * Returns the image URIs of this group, keyed by image geometry
	 * 
	 * @return the map of image geometry to image URI
	 */
	@Override
	public HashMap<String, String> getImageUrls() {
		return mImageUris;
	}

	@Override
	public String getSmallImageUri(IItemProvider itemProvider)
			throws ProviderNotInitializedException, CorruptedDataException {
		// If the map is null it is first filled through loadImages, and the URI is then looked up
		// under the SMALL geometry key.
		if (mImageUris == null) {
			loadImages(itemProvider);
		}
		return mImageUris.get(Constants.ImageGeometry.SMALL.getGeometry());
	}

	@Override
	public String getMediumImageUri(IItemProvider itemProvider)
			throws ProviderNotInitializedException, CorruptedDataException {
		if (mImageUris == null) {
			loadImages(itemProvider);
		}
		return mImageUris.get(Constants.ImageGeometry.MEDIUM.getGeometry());
	}

	@Override
	public String getLargeImageUri(IItemProvider itemProvider)
			throws ProviderNotInitializedException, CorruptedDataException {
		if (mImageUris == null) {
			loadImages(itemProvider);
		}
		return mImageUris.get(Constants.ImageGeometry.LARGE.getGeometry());
	}

	/**
	 * Without a context it returns quietly. Otherwise it asks the provider for the images of this
	 * group's id and accepts the result only on NO_ERROR with HashMap content, throwing
	 * CorruptedDataException in every other case and ProviderNotInitializedException when the
	 * provider is null.
	 */
	private void loadImages(IItemProvider itemProvider)
			throws ProviderNotInitializedException, CorruptedDataException {
		if (mAppContext != null) {
			if (itemProvider != null) {
				ITaskResultSummary resultSummary = itemProvider
						.getImagesForItemId(mAppContext, mId);
				if (resultSummary.getTaskResult() == Constants.TaskResult.NO_ERROR
						&& resultSummary.getContent() instanceof HashMap<?, ?>) {
					mImageUris = (HashMap<String, String>) resultSummary
							.getContent();
				} else {
					throw new CorruptedDataException(
							"loadImages Data Corrupted!!");
				}

			} else {
				throw new ProviderNotInitializedException(
						"ItemProvider not Initialized : LoadImages");
			}
		}
	}

	@Override
	public String toXmlString() throws ProviderNotInitializedException,
			EngineNotInitializedException, CorruptedDataException {
		StringBuilder sb = new StringBuilder(128);
		sb.append("<" + XmlElementName.group + ">");
		sb.append(putTags(XmlElementName.name.name(), mName));
		// Item ids are written space separated with a trailing space, e.g. {3, 7} becomes "3 7 ",
		// which characters splits back into the same two ids.
		if (mItems != null) {
			String s = "";
			for (int item : mItems) {
				s = s + item + " ";
			}
			sb.append(putTags(XmlElementName.items.name(), s));
		}
		
		// Sub-groups are written recursively inside this element; image, id, type and order are
		// not written.
		if (mGroups != null) {
			for (ICatalogGroup cg : mGroups) {
				sb.append(cg.toXmlString());
			}
		}
		sb.append("</" + XmlElementName.group + ">");
		return sb.toString();
	}

	@Override
	public String toJsonString() {
		return null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isInSubGroup) {
			mGroups.get(mGroups.size() - 1).characters(ch, start, length);
		} else {
			String text = new String(ch, start, length);
			// SAX may deliver an element's text in several chunks; the chunks are joined, so the
			// field holds the element's whole text.
			if (mCurrentTag != null && text.length() != 0) {
				mText = (mText == null) ? text : mText + text;
				text = mText;
				int[] tab;
				switch (mCurrentTag) {
				case name:
					mName = text;
					break;
				// Image text is stored only under the SMALL geometry key.
				case image:
					if (mImageUris == null) {
						mImageUris = new HashMap<String, String>();
					}
					mImageUris.put(Constants.ImageGeometry.SMALL.getGeometry(), text);
					break;
				case items:
					// split drops trailing empty strings, so the trailing space written by
					// toXmlString yields no extra entry.
					String[] s = text.split(" ");
					tab = new int[s.length];
					for (int i = 0; i < tab.length; i++) {
						tab[i] = Integer.valueOf(s[i]);
					}
					this.mItems = tab;
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Depth is lowered before the check, so a direct child closing brings level back to 1.
		level--;
		if (isInSubGroup) {
			mGroups.get(mGroups.size() - 1).endElement(uri, localName, qName);
		}
		// Only a tag closing at depth 1 clears the current tag; when that tag is a nested group,
		// forwarding stops after the child has already received its own end event.
		if (mCurrentTag != null && mCurrentTag.equals(getTag(localName)) && level==1) {
			if (XmlElementName.group.equals(mCurrentTag)) {
				isInSubGroup = false;
			}
			mCurrentTag = null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		level++;
		if (isInSubGroup) {
			mGroups.get(mGroups.size() - 1).startElement(uri, localName, qName,
					atts);
		} else {

			// A null from getTag marks an unknown element, which is skipped unless a recognised
			// element is open, in which case the open tag is kept.
			XmlElementName temptag = getTag(localName);
			if (temptag != null) {
				mCurrentTag = temptag;
				mText = "";
			} else if (mCurrentTag == null) {
				return;
			}
			// The outer group element arrives at level 1 and only sets the current tag, while a
			// group element at a deeper level starts a new child, which gets the same start event
			// so that its own level becomes 1; e.g. for <group><group>, the outer is at level 1
			// and the inner at level 2 creates the child.
			if (XmlElementName.group.equals(mCurrentTag) && level>1) {
				isInSubGroup = true;
				if (mGroups == null) {
					mGroups = new ArrayList<ICatalogGroup>();
				}
				mGroups.add(new CatalogGroup(ICatalogGroup.XmlElementName
						.values()));
				mGroups.get(mGroups.size() - 1).startElement(uri, localName,
						qName, atts);
			}
		}
	}

	/**
	 * Builds the select list with single spaces around it, e.g. " tblGroups.groupID,
	 * tblGroups.name, tblGroups.type ".
	 */
	public static final String getColumnsForSelect() {

		StringBuffer sb = new StringBuffer(50);
		sb.append(" ");
		for (int i = 0; i < COULUMNS_ORDER.length; i++) {
			if (i < COULUMNS_ORDER.length - 1) {
				sb.append(COULUMNS_ORDER[i] + ", ");
			} else {
				sb.append(COULUMNS_ORDER[i]);
			}
		}
		sb.append(" ");
		return sb.toString();

	}

	/**
	 * Builds a CatalogGroup from the current row of the cursor
	 * 
	 * @param c
	 *            Cursor obtained from query of the TblGroup
	 * @param appContext
	 *            Application context
	 * @param groupItemProvider
	 *            The IGroupItemProvider object
	 * @return The CatalogGroup Object associated with the Cursor Passed
	 */
	public static ICatalogGroup getCatalogGroupFromCursor(Cursor c,
			Context appContext, IGroupItemsProvider groupItemProvider) {
		CatalogGroup group = new CatalogGroup(ICatalogGroup.XmlElementName
				.values());
		group.mId = c.getInt(DB_GROUP_ID);
		group.mName = c.getString(DB_GROUP_NAME);
		group.mType = c.getString(DB_GROUP_TYPE);

		// A null or empty column leaves the ids null; otherwise ids are a comma list such as "4,9".
		String groups = c.getString(DB_GROUP_GROUPS);
		if (groups != null && groups.length() != 0) {
			String[] groupArray = groups.split(",");
			group.mGroupIds = new int[groupArray.length];
			for (int i = 0; i < groupArray.length; i++) {
				group.mGroupIds[i] = Integer.parseInt(groupArray[i]);
			}
		}

		// Item ids use the same comma format; parseInt throws NumberFormatException on any
		// non-numeric entry, including one that has spaces around it.
		String items = c.getString(DB_GROUP_ITEMS);
		if (items != null && items.length() != 0) {
			String[] itemsArray = items.split(",");
			group.mItems = new int[itemsArray.length];
			for (int i = 0; i < itemsArray.length; i++) {
				group.mItems[i] = Integer.parseInt(itemsArray[i]);
			}
		}
		return group;
	}



	@Override
	public List<ICatalogGroup> getGroups() {
		return mGroups;
	}

	/**
	 * Array listing the ids of the sub groups of this group.
	 */
	@Override
	public int[] getGroupsbyId() {
		return mGroupIds;
	}
	
	@Override
	public void setItems(String arrayofItemsCommaDelimited)
	{
		// A null argument leaves the current items untouched; an empty string splits to one empty
		// entry, which parseInt rejects.
		if(arrayofItemsCommaDelimited!=null)
		{
			String[] itemArray = arrayofItemsCommaDelimited.split(",");
			mItems = new int[itemArray.length];
			for(int i=0;i<mItems.length;i++)
			{
				mItems[i]=Integer.parseInt(itemArray[i]);
			}
		}
	}
	
	@Override
	public void setGroupsById(int[] arrayOfGroups)
	{
		this.mGroupIds=arrayOfGroups;
	}
	
	@Override
	public void setGroupsById(String arrayOfGroupsCommaDelimited)
	{
		// Same rules as the items setter: null keeps the current ids, and entries must be plain
		// integers with no spaces.
		if(arrayOfGroupsCommaDelimited!=null)
		{
			String[] groupArray = arrayOfGroupsCommaDelimited.split(",");
			mGroupIds = new int[groupArray.length];
			for(int i=0;i<groupArray.length;i++)
			{
				mGroupIds[i]=Integer.parseInt(groupArray[i]);
			}
		}
	}
}
