/*
 * Builds the XML request body for a Gracenote query from values set through its setters; its SAX
 * callbacks are empty, so it parses nothing. Callers set the token, language, command, mode,
 * client, text or GN ids, and options in any order, then call toXmlString, which reads them all at
 * once. Inside one QUERIES root the output holds an AUTH block, a LANG element and a QUERY element
 * that carries the command attribute, each passed through putTags.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IGraceNoteToken;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IQueries;
import com.dalbevio.gateway.enums.GraceNoteURLGetMode;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Gracenote work Queries
 * 
 * 
 */

public class Queries extends BaseType<IQueries.XmlElementName> implements IQueries {

	
	private static final long serialVersionUID = -4330163020354031139L;

	
	private static final String TAG = Series.class.getName();
	
	/**
	 * Gracenote Token
	 */
	private IGraceNoteToken mClient;
	
	/**
	 * language
	 */
	private String mLang;
	
	/**
	 * The q53 commands
	 */
	private String mQueryCommand;
	
	/**
	 * The q53 mode
	 */
	private GraceNoteURLGetMode mQueryMode;
	
	/**
	 * The q53 query client
	 */
	private String mQueryClient;
	
	/**
	 * The q53 query text type
	 */
	private String mQueryTextType;
	
	/**
	 * The q53 query text
	 */
	private String mQueryText;
	
	/**
	 * A list of q53 option parameters
	 */
	private HashMap<String,String> queryParameters = new HashMap<String,String>();
	
	/**
	 * List of GN Ids
	 */
	private List<String> mGnIds;
	
	/**
	 * Default Constructor
	 */
	public Queries() {
		super(IQueries.XmlElementName.values());

	}
	
	@Override
	public String toXmlString() throws EngineNotInitializedException,
			ProviderNotInitializedException, CorruptedDataException {
		
		StringBuilder values = new StringBuilder(64);
		
		// AUTH is written only when a token is set. If the token's client and user ids are both
		// null, putTags is still called for AUTH, with empty content.
		if (mClient!=null)
		{
			StringBuilder auth = new StringBuilder(4);
			
			if (mClient.getClientId()!=null)
			{
				auth.append(putTags(IQueries.XmlElementName.CLIENT.name(), mClient.getClientId()));
			}
			if (mClient.getUserId()!=null)
			{
				auth.append(putTags(IQueries.XmlElementName.USER.name(), mClient.getUserId()));
			}
			values.append(putTags(IQueries.XmlElementName.AUTH.name(), auth.toString()));
		}
		
		// Get the default language of the device
		// except if we pass the language
		if (mLang!=null)
		{
			values.append(putTags(IQueries.XmlElementName.LANG.name(), mLang));
		}
		else
		{
			// Without an explicit language, the device's default locale is used as a three-letter
			// ISO 639-2 code, for example "eng" for an English locale.
			values.append(putTags(IQueries.XmlElementName.LANG.name(), Locale.getDefault().getISO3Language()));
		}
					
		StringBuilder query = new StringBuilder(10);
		
		if (mQueryMode!=null)
		{
			query.append(putTags(IQueries.XmlElementName.MODE.name(), mQueryMode.getMode()));
		}
		
		if (mQueryClient!=null)
		{
			query.append(putTags(IQueries.XmlElementName.CLIENT.name(), mQueryClient));
		}
		
		if (mQueryText!=null)
		{
			// Query text wins over GN ids: when both are set, only the TEXT element with its TYPE
			// attribute is written and the id list is ignored.
			query.append(putTags(IQueries.XmlElementName.TEXT.name(), mQueryText, new String[][]{{IQueries.XmlAttributes.TYPE.name(),mQueryTextType}}));
		}
		else if (mGnIds!=null)
		{
			// Adds one GN_ID element per id, in list order; an empty list adds nothing.
			for (String id: mGnIds)
			{
				query.append(putTags(IQueries.XmlElementName.GN_ID.name(), id));
			}
		}
		
		if (queryParameters.size()>0)
		{
			StringBuilder options = new StringBuilder();
			// Each key becomes its own OPTION holding a PARAMETER and a VALUE. Iteration follows
			// HashMap order, not the order in which setQueryParameter was called.
			for (String key: queryParameters.keySet())
			{
				options.append(putTags(IQueries.XmlElementName.PARAMETER.name(), key));					
				options.append(putTags(IQueries.XmlElementName.VALUE.name(), queryParameters.get(key)));
					
				query.append(putTags(IQueries.XmlElementName.OPTION.name(),options.toString()));	
				// Clearing the builder keeps each OPTION to one pair. Without it, for parameters a
				// and b, the second OPTION would also contain a's pair.
				options.setLength(0);
			}
		}
		
		// The command is written as the CMD attribute of QUERY even when no query content was
		// added.
		values.append(putTags(IQueries.XmlElementName.QUERY.name(), query.toString(), new String[][]{{IQueries.XmlAttributes.CMD.name(),mQueryCommand}}));
		
		return putTags(IQueries.XmlElementName.QUERIES.name(), values.toString());
		
	}

	@Override
	public void setGraceNoteToken(IGraceNoteToken graceNoteToken) {
		mClient = graceNoteToken;		
	}


	@Override
	public void setLang(String lang) {
		mLang = lang;
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

	@Override
	public void setGnIds(List<String> gnIds) {
		mGnIds = gnIds;
		
	}

	@Override
	public void setQueryCommand(String queryCommand) {
		mQueryCommand = queryCommand;
	}

	@Override
	public void setQueryClient(String queryClient) {
		mQueryClient = queryClient;		
	}
	
	@Override
	public void setQueryMode(GraceNoteURLGetMode queryMode) {
		mQueryMode = queryMode;
	}
	@Override
	public void setQueryTextType(String queryTextType) {
		mQueryTextType=queryTextType;
	}

	@Override
	public void setQueryText(String queryText) {
		mQueryText=queryText;		
	}

	@Override
	public void setQueryParameter(String queryOptionParameter,
			String queryOptionValue) {
		
		// Setting the same parameter name again replaces its earlier value, so each name appears
		// in at most one OPTION.
		queryParameters.put(queryOptionParameter, queryOptionValue);
	}


	

}
