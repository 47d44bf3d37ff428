/*
 * Parses an XML response string with SAX into a list of model objects, one ErrorMsg and a version
 * string, and can write them back out as XML. parse registers a new instance as the
 * ContentHandler. startElement turns recognized element names into the current tag and creates the
 * matching model object through createNewObjectInList. characters and endElement then forward
 * events to the newest list entry or to the ErrorMsg. Inside getPaymentMethods, title and
 * ammount_string text goes to preferences through the Context rather than to a model object, and
 * toXmlString emits the error, the version and each list entry in creation order.
 */
package com.dalbevio.engine.datatypes;

import android.content.Context;

import com.dalbevio.engine.datatypes.gracenote.Response;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IPaymentOption;
import com.dalbevio.gateway.configuration.PreferenceUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * One instance handles one document: currentTag, the flag and the list are not reset in
 * startDocument, so a second parse through the same handler appends to the earlier results.
 */
public class XmlResponse extends BaseType<XmlResponse.XmlElementName> implements ContentHandler {
	private static final long serialVersionUID = -3974838826280919628L;
	/**
	 * Constants the handler switches on; RESPONSE and response are separate cases because the
	 * names differ in case. root, getAppVersion, getUserLicenses, getTransactions, haveFreeMovie,
	 * getMyDevices and makePayment only change currentTag and create no object.
	 */
	enum XmlElementName {
		root, ack, getDetails, getAccountTerritory, getApplicationSetting, getAppVersion, getCatalog, getItemDetails, getCatalogLinks,
		getUserLicenses,  userLicense, getTransactions, transaction, haveFreeMovie, getMyDevices,  device, getPaymentMethods, creditcard,
		voucher, otherPaymentMethod, version, grantLicense, presentation, makePayment, getFile, getEula, title, ammount_string, parentalControlLevel,  RESPONSE, response
	};
	/**
	 * A single tag, not a stack: a recognized child overwrites its parent, and once the child
	 * closes this is null. For getUserLicenses containing two userLicense elements, each
	 * userLicense becomes current in turn, and text between them is dropped.
	 */
	private XmlElementName currentTag;
	private ErrorMsg error;
	/**
	 * Filled in document order, and events are always forwarded to the last element, so the newest
	 * object is the one being populated.
	 */
	private ArrayList<BaseType> response = new ArrayList<BaseType>();
	/**
	 * Set from the text of a version element; each characters call replaces the value.
	 */
	private String mVersion;
	public String getVersion() {
		return mVersion;
	}

	/**
	 * Set when getPaymentMethods starts; while true, title and ammount_string are handled by this
	 * class instead of the enclosing model object.
	 */
	private boolean isInGetPaymentMethods = false;

	/**
	 * Null when built through the protected constructor; the preference writes in characters are
	 * then skipped.
	 */
	private Context context;

	/**
	 * Hands every enum constant to BaseType, which getTag and putTags rely on.
	 */
	protected XmlResponse() {
		super(XmlElementName.values());
	}
	
	public XmlResponse(Context context) {
		this();
		this.context = context;
	}

	@Override
	public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException {
		final StringBuilder sb = new StringBuilder(128);
		// The error's XML goes first, so an ack must have been parsed before this is called.
		sb.append("<"+XmlElementName.root+">");
		sb.append(error.toXmlString());
	    if (mVersion != null) {
	      sb.append(putTags(XmlElementName.version.name(), mVersion));
	    }
		// Entries are written in the order their start tags arrived.
		for (BaseType bt : response) {
			sb.append(bt.toXmlString());
		}
		sb.append("</"+XmlElementName.root+">");
		return sb.toString();
	}
	
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Null means the element is not one this class routes on, so currentTag is kept and the
		// event goes to whatever object is current.
		final XmlElementName temptag = getTag(localName);
		if (temptag != null) {
			switch (temptag) {
				// Outside getPaymentMethods, title and ammount_string are left to the enclosing
				// object, for example a catalog item's title. Inside it, they fall through to
				// default and become current, and createNewObjectInList adds nothing for them.
				case title:
				case ammount_string:
					if (!isInGetPaymentMethods) break;
				default:
					currentTag = temptag;
					createNewObjectInList();
					break;
			}
		}
		// Start tags before any recognized element, or after the current one has closed, are
		// ignored.
		if (currentTag == null) return;
		
		// Runs after currentTag may have changed, so a freshly recognized element's own start tag
		// is also forwarded. For example, a creditcard start tag creates a CreditCard and then
		// passes that same start event to it.
		switch (currentTag) {
			case ack: error.startElement(uri, localName, qName, atts); break;
			case getDetails: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case getAccountTerritory: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case getApplicationSetting: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case getCatalog: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case getItemDetails: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case getCatalogLinks: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case userLicense: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case transaction: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case device: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case creditcard: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case voucher: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case otherPaymentMethod: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case grantLicense: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case presentation: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case getFile: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case getEula: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case parentalControlLevel: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case RESPONSE: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			case response: response.get(response.size()-1).startElement(uri, localName, qName, atts); break;
			// Reached only while isInGetPaymentMethods is true, because the first switch makes
			// title current only then, so no forwarding happens here.
			case title:
				if (!isInGetPaymentMethods) {
					response.get(response.size()-1).startElement(uri, localName, qName, atts);
				}
				break;
			case ammount_string:
				if (!isInGetPaymentMethods) {
					response.get(response.size()-1).startElement(uri, localName, qName, atts);
				}
				break;
			// No object is created; the flag changes how later title and ammount_string elements
			// are routed.
			case getPaymentMethods:
				isInGetPaymentMethods = true;
				break;
		}
	}

	public void characters(char [] ch, int start, int length) throws SAXException {
		final String text = new String(ch, start, length);
		// The String copy is only used for the length check and for version, title and
		// ammount_string; the other cases forward the raw char range.
		if (currentTag == null || text.length() == 0) return;
		switch (currentTag) {
			case ack: error.characters(ch, start, length); break;
			case getDetails: response.get(response.size() - 1).characters(ch, start, length); break;
			case getAccountTerritory: response.get(response.size() - 1).characters(ch, start, length); break;
			case getApplicationSetting: response.get(response.size() - 1).characters(ch, start, length); break;
			case getCatalog: response.get(response.size() - 1).characters(ch, start, length); break;
			case getItemDetails: response.get(response.size() - 1).characters(ch, start, length); break;
			case getCatalogLinks: response.get(response.size() - 1).characters(ch, start, length); break;
			case userLicense: response.get(response.size() - 1).characters(ch, start, length); break;
			case transaction: response.get(response.size() - 1).characters(ch, start, length); break;
			case device: response.get(response.size() - 1).characters(ch, start, length); break;
			case creditcard: response.get(response.size() - 1).characters(ch, start, length); break;
			case voucher: response.get(response.size() - 1).characters(ch, start, length); break;
			case otherPaymentMethod: response.get(response.size() - 1).characters(ch, start, length); break;
			case grantLicense: response.get(response.size() - 1).characters(ch, start, length); break;
			case presentation: response.get(response.size() - 1).characters(ch, start, length); break;
			case getFile: response.get(response.size() - 1).characters(ch, start, length); break;
			case getEula: response.get(response.size() - 1).characters(ch, start, length); break;
			case parentalControlLevel: response.get(response.size() - 1).characters(ch, start, length); break;
			case RESPONSE: response.get(response.size() - 1).characters(ch, start, length); break;
			case response: response.get(response.size() - 1).characters(ch, start, length); break;
			// Stored directly instead of in a model object, and toXmlString re-emits it through
			// putTags.
			case version:
			  mVersion = text;
			  break;
			case title:
			  // When there is no Context, the text falls to the else branch and is forwarded to
			  // the newest list entry.
			  if (isInGetPaymentMethods && context != null) {
			    PreferenceUtils.setPaymentMethodPriceTitle(context, text);
			  }
			  else {
			    response.get(response.size() - 1).characters(ch, start, length);
			  }
			  break;
			case ammount_string:
			  if (isInGetPaymentMethods && context != null) {
			    PreferenceUtils.setPaymentMethodAmountString(context, text);
			  }
			  else {
          response.get(response.size() - 1).characters(ch, start, length);
			  }
			  break;
		}
		
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		final XmlElementName temptag = getTag(localName);
		// The element that set currentTag ends here without forwarding its end tag, even though
		// its start tag was forwarded.
		if (temptag != null && temptag.equals(currentTag)) {
			currentTag = null;
			return;
		} else if (currentTag == null) return;
		// Other end tags, such as an unrecognized child, reach the current object. getDetails and
		// version have no case, so their children's end tags are not forwarded.
		switch (currentTag) {
			case ack: error.endElement(uri, localName, qName); break;
			case getAccountTerritory: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case getApplicationSetting: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case getCatalog: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case getItemDetails: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case getCatalogLinks: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case userLicense: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case transaction: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case device: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case creditcard: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case voucher: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case otherPaymentMethod: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case grantLicense: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case presentation: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case getFile: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case getEula: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case parentalControlLevel: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case RESPONSE: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case response: response.get(response.size() - 1).endElement(uri, localName, qName); break;
			case title:
				if (!isInGetPaymentMethods) {
					response.get(response.size() - 1).endElement(uri, localName, qName);
				}
				break;
			case ammount_string:
				if (!isInGetPaymentMethods) {
					response.get(response.size() - 1).endElement(uri, localName, qName);
				}
				break;
			// Only runs when getPaymentMethods is still current and an end tag that is not
			// getPaymentMethods arrives.
			case getPaymentMethods:
				isInGetPaymentMethods = false;
				break;
		}
	}

	/**
	 * Maps the current tag to a fresh model object. Tags without a case here, such as
	 * version, title and getPaymentMethods, add nothing. An ack replaces any
	 * earlier ErrorMsg instead of adding to the list.
	 */
	private void createNewObjectInList() {
		switch (currentTag) {
			case ack: error = new ErrorMsg(); break;
			case getDetails: response.add(new AccountDetails()); break;
			case getAccountTerritory: response.add(new Territory()); break;
			case getApplicationSetting: response.add(new ApplicationRemoteSettings()); break;
			// getCatalog and getCatalogLinks both build CatalogLinks, while getItemDetails builds
			// Catalog.
			case getCatalog: response.add(new CatalogLinks()); break;
			case getCatalogLinks: response.add(new CatalogLinks()); break;
			case getItemDetails: response.add(new Catalog()); break;
			case userLicense: response.add(new UserLicense()); break;
			case transaction: response.add(new Transaction()); break;
			case device: response.add(new Device()); break;
			case creditcard: response.add(new CreditCard()); break;
			// voucher and otherPaymentMethod share PaymentOption and differ only by type.
			case voucher: response.add(new PaymentOption(IPaymentOption.PaymentOptionType.voucher)); break;
			case otherPaymentMethod: response.add(new PaymentOption(IPaymentOption.PaymentOptionType.general)); break;
			// grantLicense reuses Transaction, so callers see it as a transaction entry.
			case grantLicense: response.add(new Transaction()); break;
			case presentation: response.add(new UserLicensePresentation()); break;
			case getFile: response.add(new File()); break;
			case getEula: response.add(new Eula()); break;
			case RESPONSE: response.add(new Response()); break;
			case parentalControlLevel: response.add(new ParentalControlLevel()); break;
			// Fully qualified to tell it apart from the imported Response that RESPONSE creates.
			case response: response.add(new com.dalbevio.engine.datatypes.contentpartner.Response()); break;
		}
	}

	/**
	 * Returns the internal list itself, so changes by the caller also change what toXmlString
	 * writes.
	 */
	public ArrayList<BaseType> getResponse() {
		return response;
	}
	
	public ErrorMsg getError() {
		return error;
	}
	
	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void ignorableWhitespace(
			char[] ch, int start, int length) throws SAXException {
		
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}
	
	@Override
	public String toJsonString() throws EngineNotInitializedException {
		// No JSON form is produced; callers get null.
		return null;
	}
	
	public static XmlResponse parse(String xmlString, Context context) throws IOException, SAXException {
		XmlResponse response = new XmlResponse(context);
	    // Sets a process-wide system property, so every later XMLReaderFactory.createXMLReader
	    // call without an explicit class name in this JVM uses the XmlPull SAX2 driver.
	    System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
	    XMLReader xr = XMLReaderFactory.createXMLReader();
	    xr.setContentHandler(response);
	    // Parsing runs synchronously and calls back into the handler; IOException and SAXException
	    // propagate, and no partly filled result is returned.
	    xr.parse(new InputSource(new StringReader(xmlString)));
	    return response;
	}
}
