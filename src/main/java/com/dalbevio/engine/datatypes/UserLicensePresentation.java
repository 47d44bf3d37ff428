package com.dalbevio.engine.datatypes;

import android.content.Context;

import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IQueueItem;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IItemFile;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.interfaces.datatypes.IMutablePresentation;
import com.dalbevio.engine.interfaces.datatypes.IMutableUserLicensePresentation;
import com.dalbevio.engine.interfaces.datatypes.IPresentation;
import com.dalbevio.engine.interfaces.datatypes.IUserLicense;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation.PresentationType;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation.SourceType;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation.XmlElementName;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.sdjcore.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Provides a view for a UserLicense.
 */
public class UserLicensePresentation extends BaseType<XmlElementName> implements IMutableUserLicensePresentation, Cloneable {

	private static final long serialVersionUID = -2080383634462287251L;
	private String TAG = UserLicensePresentation.class.getName();
	
	private int mLevel = 0;
	private int mFWLevel = -1;
	
	private SourceType mSourceType = SourceType.catalogue;
	private long mRecentActivityTime;
	
	private IItem mItem;
	private String mName;
	private String mImgURL;
	
	private int mUserLicenseId = -1;
	private int mItemId = -1;
	private long mCompoundId;
	
	private boolean isChecked = false;

	private PresentationType mPresentationType = PresentationType.item;
	private IUserLicensePresentation mParentPresentation;
	private ArrayList<IUserLicensePresentation> mChildren;
	private IUserLicense mUserLicense;
	private XmlElementName mCurrentTag;
	private IQueueItem mDownloadInfo;
	private long mBytesSoFar;
	private List<IPresentation> mPresentations;

	/**
	 * Public constructor.
	 */
	public UserLicensePresentation() {
		super(IUserLicensePresentation.XmlElementName.values());
		mChildren = new UserLicensePresentationList();
		mParentPresentation = null;
	}

	/**
	 * Public constructor.
	 * @param ul the user license associated with this presentation.
	 */
	public UserLicensePresentation(IUserLicense ul) {
		super(IUserLicensePresentation.XmlElementName.values());
		mChildren = new UserLicensePresentationList();
		mParentPresentation = null;
		setLicense(ul);
	}

	/**
	 * (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public IUserLicensePresentation clone() {
		IMutableUserLicensePresentation ulp = null;
		try {
			// super.clone is shallow; only the children list is replaced, so item, license,
			// download info and the cached presentations stay shared with the original.
			ulp = (IMutableUserLicensePresentation) super.clone();
			if (mChildren != null) {
				// The default children list is a UserLicensePresentationList, whose clone also
				// clones each child.
				ulp.setChildren((ArrayList<IUserLicensePresentation>) mChildren.clone());
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return ulp;
	}


	/**
	 * (non-Javadoc)
	 * @see com.dalbevio.engine.datatypes.BaseType#toXmlString()
	 */
	@Override
	public String toXmlString() {
		// Only an empty node element is written; none of the fields are serialized.
		StringBuilder strBuf = new StringBuilder(128);
		strBuf.append("<"+XmlElementName.node+">");
		strBuf.append("</"+XmlElementName.node+">");
		return strBuf.toString();
	}

	/**
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder strBuf = new StringBuilder(200);
		strBuf.append("\n========== " + mItemId + ", " + this.getUserLicenseId()
				+ " ==========");
		if (mItem != null) {
			strBuf.append("\nItem [ ");
			strBuf.append("id=" + mItem.getId());
			strBuf.append("; title=" + mItem.getTitle());
			strBuf.append("; type=" + mItem.getType());
			strBuf.append("; category=" + mItem.getCategory());
			strBuf.append("]");
		}
		if (mUserLicense != null) {
			// append formatted user license
			strBuf.append("\n" + mUserLicense.toString());
			
			// append formatted license
			ILicense lic = mUserLicense.getLicense();
			if (lic != null) {
				strBuf.append("\nLicense [ ");
				strBuf.append("id= " + lic.getId());
				strBuf.append("; name=" + lic.getName());
				strBuf.append("; description=" + lic.getDescription());
				strBuf.append("]");
			}
		}
		return strBuf.toString();
	}

	/**
	 * Returns true if this node is selected, false otherwise.
	 * @return true if this node is selected, false otherwise.
	 */
	public boolean isChecked() {
		return this.isChecked;
	}

	/**
	 * Toggles the isChecked boolean on this Object.
	 */
	public void toggleChecked() {
		this.isChecked = !this.isChecked;
	}

	/**
	 * Clears the checked attribute for this UserLicensePresentation.
	 */
	public void clearChecked() {
		this.isChecked = false;
	}

	/**
	 * @param parentPresentation the parent presentation of this presentation
	 */
	public void setParentPresentation(IUserLicensePresentation parentPresentation) {
		mParentPresentation = parentPresentation;
	}
	
	/**
	 * @return the parent presentation of this presentation
	 */
	public IUserLicensePresentation getParentPresentation() {
		return mParentPresentation;
	}

	/**
	 * Returns a hierarchical organized list of all files related to this UserLicense.
	 * @param context application context
	 * @return list of all files related
	 */
	public List<IItemFile> getListOfFiles(Context context) {
		List<IItemFile> allFiles = null;
		// Without an item and a license, an empty list is returned instead of null.
		if ((this.getItem() != null) && (this.getUserLicense() != null) && (this.getUserLicense().getLicense()) != null) {
			allFiles = this.getItem().getFilesForThisItemLicense(context, this.getUserLicense().getLicense());
		} else {
			allFiles = new ArrayList<IItemFile>();
		}
		return allFiles;
	}
	
	/**
	 * Returns a hierarchical organized list of the device compatible files related to this UserLicense.
	 * @param context application context
	 * @param deviceId the id of the current device. 
	 * @return list of device compatible files related
	 */
	public List<IItemFile> getListOfFilesDeviceCompatible(Context context, int deviceId) {
		List<IItemFile> allFiles = null;
		if ((this.getItem() != null) && (this.getUserLicense() != null) && (this.getUserLicense().getLicense()) != null) {
			allFiles = this.getItem().getDeviceCompatibileFilesForThisItemLicense(context, this.getUserLicense().getLicense(), deviceId);
		} else {
			allFiles = new ArrayList<IItemFile>();
		}
		return allFiles;
	}

	/**
	 * Returns the <code>IItem</code> object associated w/ this <code>UserLicensePresentation</code> object.
	 * @return the <code>IItem</code> object associated w/ this.
	 */
	public IItem getItem() {
		// An item set explicitly takes precedence over the one carried by the user license.
		if (mItem != null) {
			return mItem;
		}
		if (mUserLicense != null) {
			return mUserLicense.getItem();
		}
		return null;
	}

	/**
	 * Returns the title of the UserLicensePresentation object, or null if neither a name nor an item is known.
	 * @return the title of the UserLicensePresentation object, or null.
	 */
	public String getTitle() {
		// The item title is cached in mName on first use; it is not refreshed if the item changes
		// later.
		if (mName == null) {
			IItem i = getItem();
			if(i != null) {
				mName = i.getTitle();
			}
		}
		return mName;
	}

	/**
	 * Sets the <code>IItem</code> object associated w/ this <code>UserLicensePresentation</code>.
	 * @param item a mItem object
	 */
	public void setItem(IItem item) {
		mItem = item;
		if(mItem != null) {
			mItemId = item.getId();
		} else {
			mItemId = -1;
		}

		if( ( mUserLicense != null ) && ( item != null ) ) {
			// The compound id is set only when both the item and the user license are known;
			// otherwise it is reset to -1.
			mCompoundId = MiscUtils.getCompoundID(item.getId(), mUserLicense.getId());
		} else {
			mCompoundId = -1;
		}
	}

	/**
	 * Sets the user license for this object.
	 * @param userLicense a mUserLicense object
	 */
	public void setLicense(IUserLicense userLicense) {
		if (userLicense != null) {
			mUserLicense = userLicense;
			// An id already set, for example one parsed from XML, is kept and not replaced by the
			// license's id.
			if(mUserLicenseId == -1) {
				mUserLicenseId = mUserLicense.getId();
			}
			if (userLicense != null) { // NOTE: This is always TRUE????
				if (mItem == null) {
					mItem = userLicense.getItem();
				}
				// mItem may still be null here if the license has no item, and then getItem()
				// throws NullPointerException.
				mCompoundId = MiscUtils.getCompoundID(mItem.getId(), mUserLicense.getId());
			}
		}
	}

	/**
	 * ${@inheritDoc}
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// While a child is being parsed (mFWLevel != -1), text goes to the most recently added
		// child, which is the one currently open.
		if(mFWLevel != -1) {
			mChildren.get(mChildren.size()-1).characters(ch, start, length);
		} else {
			String chars = new String(ch, start, length);

			// ignore empty strings
			if(mCurrentTag != null) {

				// An empty chunk is ignored so that Integer.valueOf is never given an empty
				// string; any other non-numeric text in an id tag throws NumberFormatException.
				if (chars.length() == 0) { return; }

				switch (mCurrentTag) {
				case userLicenseId:
					// SAX may split a text node across several calls; each call replaces the id
					// instead of appending to it.
					mUserLicenseId = Integer.valueOf(chars);
					break;
				case itemId:
					mItemId = Integer.valueOf(chars);
					break;
				case name:
					mName = chars;
					// Any name or img text marks this node as a special item instead of a plain
					// item.
					mPresentationType = PresentationType.spectial_item;
					break;
				case img:
					mImgURL = chars;
					mPresentationType = PresentationType.spectial_item;
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * ${@inheritDoc}
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		IUserLicensePresentation.XmlElementName tag = this.getTag(localName);

		// Events deeper than the forwarded child's opening depth belong to that child; the end tag
		// at exactly mFWLevel is handled here and stops forwarding.
		if(mFWLevel != -1 && mFWLevel < mLevel) {
			mChildren.get(mChildren.size()-1).endElement(uri, localName, qName);
		} else {
			if(mFWLevel != -1) {
				mFWLevel = -1;
			}
			if(mCurrentTag != null && mCurrentTag.equals(tag)) {
				mCurrentTag = null;
			}
		}
		mLevel--;
	}

	/**
	 * ${@inheritDoc}
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		mCurrentTag = this.getTag(localName);
		mLevel++;
		
		// Forwarding happens after mLevel is incremented, so depth stays counted on this node even
		// for events that only the child handles.
		if(mFWLevel != -1) {
			mChildren.get(mChildren.size()-1).startElement(uri, localName, qName, atts);
		} else {
			// A nested node element below the root level starts a new child; that child receives
			// every event until its closing tag, and mFWLevel records the depth at which it
			// opened.
			if(mCurrentTag != null && mCurrentTag.equals(IUserLicensePresentation.XmlElementName.node)  && mFWLevel == -1 && mLevel > 1) {
				mChildren.add(new UserLicensePresentation(null));
				mChildren.get(mChildren.size()-1).startElement(uri, localName, qName, atts);
				mFWLevel = mLevel;
			}
		}
	}

	@Override
	public void dumpToLog(String indentString) {
		// Ids are logged in hex, so -1 shows as 0xffffffff.
		Log.d(this, indentString + "mItemId        = 0x" + Integer.toHexString(mItemId));
		Log.d(this, indentString + "mUserLicenseId = 0x" + Integer.toHexString(mUserLicenseId));
		Log.d(this, indentString + "compoundId     = 0x" + Long.toHexString(mCompoundId));
		Log.d(this, indentString + "Children:");
		
		if (mChildren == null) {
			Log.d(this, indentString + "  null");
			
		} else if (mChildren.size() < 1) {
			Log.d(this, indentString + "  none");
			
		} else {
			Iterator<IUserLicensePresentation> iterUserLicensePresentations = mChildren.iterator();
			while (iterUserLicensePresentations.hasNext()) {
				IUserLicensePresentation child = iterUserLicensePresentations.next();
				child.dumpToLog(indentString + "  ");
			}
		}
		
	}

	/**
	 * Not supported now.
	 */
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

	/**
	 * @return the userLicenseId
	 */
	public int getUserLicenseId() {
		// The id is taken lazily from the license when it was never set or parsed.
		if(mUserLicenseId == -1 && getUserLicense() != null) {
			mUserLicenseId = getUserLicense().getId();
		}
		return mUserLicenseId;
	}

	/**
	 * @return the children
	 */
	public List<IUserLicensePresentation> getChildren() {
		return mChildren;
	}

	/**
	 * @param children the children to set
	 */
	public void setChildren(ArrayList<IUserLicensePresentation> children) {
		mChildren = children;
	}
	
	/**
	 * @return the UserLicense
	 */
	public IUserLicense getUserLicense() {
		return mUserLicense;
	}

	/**
	 * @param userLicense a UserLicense object
	 */
	public void setUserLicense(IUserLicense userLicense) {
		mUserLicense = userLicense;
	}


	/* (non-Javadoc)
	 * @see com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation#getRecentActivityTime()
	 */
	public long getRecentActivityTime() {
		return mRecentActivityTime;
	}

	/* (non-Javadoc)
	 * @see com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation#setRecentActivityTime(long)
	 */
	public void setRecentActivityTime(long recentActivityTime) {
		this.mRecentActivityTime = recentActivityTime;
	}

	/**
	 * Flattens one subtree depth-first into mPresentations, adding the parent before its children;
	 * itemId and userLicenseId are the parent's values, and -1 means there is no parent.
	 */
	private void buildParentChild(int itemId, int userLicenseId, IUserLicensePresentation ulp) {
		IMutablePresentation p = new Presentation();
		p.setItemId(ulp.getItemId());
		p.setUserLicenseId(ulp.getUserLicenseId());
		// sometimes UserLicenseId is unknown but given by parent
		p.setRealUserLicenseId(ulp.getUserLicenseId() != -1 ? ulp.getUserLicenseId() : userLicenseId);
		p.setPresentationType(ulp.getPresentationType());
		p.setSourceType(ulp.getSourceType());
		// Top-level nodes are given itemId -1, so they get no parent id.
		if (itemId > 0) {
			p.setParentId(itemId);
		}
		mPresentations.add(p);
		for (IUserLicensePresentation ul : ulp.getChildren()) {
			buildParentChild(ulp.getItemId(), ulp.getUserLicenseId(), ul);
		}
	}

	/* (non-Javadoc)
	 * @see com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation#getPresentations()
	 */
	@Override
	public List<IPresentation> getPresentations() {
		// The flattened list is built once and cached; later changes to children are not reflected
		// in it.
		if(mPresentations != null) return mPresentations;
		mPresentations = new ArrayList<IPresentation>();
		// top level always -1-1
		for (IUserLicensePresentation ul : getChildren()) {
			buildParentChild(-1, -1, ul);
		}
		return mPresentations;
	}
	
	/* (non-Javadoc)
	 * @see com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation#getItemId()
	 */
	public int getItemId() {
		// The id is taken lazily from the item when it was never set or parsed.
		if(mItemId == -1 && getItem() != null) {
			mItemId = getItem().getId();
		}

		return mItemId;
	}

	public PresentationType getPresentationType() {
		return mPresentationType;
	}

	public SourceType getSourceType() {
		return mSourceType;
	}

	public void setSourceType(SourceType sourceType) {
		this.mSourceType = sourceType;
	}

	public boolean add(IUserLicensePresentation userLicensePresentation) {
		// The list is recreated lazily as a plain ArrayList, because setChildren can leave it
		// null.
		if(mChildren == null) {
			mChildren = new ArrayList<IUserLicensePresentation>();
		}
		return mChildren.add(userLicensePresentation);
	}

	public IQueueItem getDownloadInfo() {
		return mDownloadInfo;
	}

	public long getCurrentFileSize() {
		return mBytesSoFar;
	}

	public void setDownloadInfo(IQueueItem mDownloadInfo) {
		this.mDownloadInfo = mDownloadInfo;
	}

	public void setCurrentFileSize(long currentFileSize) {
		this.mBytesSoFar = currentFileSize;
	}
	
}
