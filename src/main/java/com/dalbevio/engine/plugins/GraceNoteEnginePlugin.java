/*
 * Builds XML query documents, posts them to a service URL read from Configuration, and wraps the
 * parsed reply in a TaskResultSummary (or, for register, a token). Each request method first calls
 * BasePlugin.checkDataNetwork, which throws NetworkNotConnectedException when offline. The XML
 * posts then send BasePlugin.getHeaders and getSystemInfo().getSocketTimeout(), so intialise must
 * have run first to set the context, configuration and system info. The single-id retrieve wraps
 * its id in a list and delegates to the list version. retrieveScene and retrieveIVA use GET
 * requests instead of XML posts.
 */
package com.dalbevio.engine.plugins;

import com.dalbevio.engine.GraceNoteToken;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.datatypes.XmlResponse;
import com.dalbevio.engine.datatypes.gracenote.Queries;
import com.dalbevio.engine.datatypes.gracenote.Response;
import com.dalbevio.engine.datatypes.gracenote.iva.IVA;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IGraceNoteToken;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IUser;
import com.dalbevio.engine.interfaces.plugin.IGraceNotePlugin;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.enums.GraceNoteDataType;
import com.dalbevio.gateway.enums.GraceNoteImageType;
import com.dalbevio.gateway.enums.GraceNoteURLGetMode;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.Config;
import com.dalbevio.sdjcore.HttpManager;
import com.dalbevio.sdjcore.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class GraceNoteEnginePlugin extends BasePlugin implements IGraceNotePlugin {
	
	/**
	 * Default COVER_SIZE order, used by the list retrieve when the caller passes a null image-type
	 * list; it is filled once in the static block below.
	 */
	private static List<GraceNoteImageType> mDefaultImageOrder = new ArrayList<GraceNoteImageType>(3);
	static{
		mDefaultImageOrder.add(GraceNoteImageType.MEDIUM);
		mDefaultImageOrder.add(GraceNoteImageType.SMALL);
		mDefaultImageOrder.add(GraceNoteImageType.LARGE);
	}
	
	public GraceNoteEnginePlugin(PluginType pluginType) {
		super(pluginType);
	}
	
	
	public GraceNoteEnginePlugin() {
		super(PluginType.General.GRACE_NOTE);
	}

	public void checkGraceNoteRegistration() {
		
	}
	
	@Override
	public IGraceNoteToken register() throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException {
		
		// The client ID comes from the sdjcore Config store, not the gateway Configuration used
		// for the URL, and is reused in the returned token.
		String clientID=Config.getConfig(getContext()).getString("KEY_GRACENOTE_CLIENTID");
		
		//is network available
        checkDataNetwork(getContext());
        checkDataNetwork(getContext());
        
        Queries queries=new Queries();
        queries.setQueryCommand("REGISTER");
        queries.setQueryClient(clientID);
        
        String xmlRequest=null;
		try {
			// If serialisation throws, the exception is only logged and xmlRequest stays null for
			// the post below.
			xmlRequest = queries.toXmlString();
		} catch (EngineNotInitializedException e1) {
			Log.e(this,e1.getMessage(),e1);
		} catch (ProviderNotInitializedException e1) {
			Log.e(this,e1.getMessage(),e1);
		} catch (CorruptedDataException e1) {
			Log.e(this,e1.getMessage(),e1);
		}
		
       	// Only the length is logged; a null request logs as 0.
       	Log.d("XML REQUEST", "length=" + (xmlRequest == null ? 0 : xmlRequest.length()));
       	
		// getHeaders adds X_Remote_Address only when the configuration holds
		// HTTP_X_REMOTE_ADDRESS; it reads mConfig, so this needs an initialised plugin.
		HttpManager.Response response = HttpManager.PostXml(Configuration.getInstance(getContext()).getString(Configuration.KEY_URL_GRACENOTE_URL),
				xmlRequest, getHeaders(), getSystemInfo().getSocketTimeout());
		
		Response xmlResponse;
		// A null response or any status other than 200 falls through to the null return at the
		// end.
		if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
			xmlResponse = Response.parse(response.getContent(), getContext());
			// The status text is matched case-insensitively, and a token is built only when the
			// first response item is an IUser; anything else also returns null.
			if(xmlResponse.getResponseStatus().equalsIgnoreCase("ok")){
				if(xmlResponse.getResponse().size()>0 && xmlResponse.getResponse().get(0) instanceof IUser){
					return new GraceNoteToken(clientID, ((IUser)xmlResponse.getResponse().get(0)).getUserId());
				}
			}
			
		}
		
		return null;
	}

	@Override
	public ITaskResultSummary search(String searchTerm, String languageISO, IGraceNoteToken graceNoteToken, GraceNoteDataType graceNoteDataType, TaskThread.TaskCallback taskCallback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException {

		// A non-200 reply returns this summary with its task result left at the TaskResultSummary
		// default and no content.
		ITaskResultSummary resultSummary = new TaskResultSummary();
    	//is network available
        checkDataNetwork(getContext());
        checkDataNetwork(getContext());
       
          
        Queries queries=new Queries();
        queries.setGraceNoteToken(graceNoteToken);
        queries.setLang(languageISO);
        // The query command is taken from the data type, so one method serves every searchable
        // type.
        queries.setQueryCommand(graceNoteDataType.getQueryType());
        queries.setQueryText(searchTerm);
        // Search requests only IMAGE as extended data, unlike retrieve, which picks a set per data
        // type.
        queries.setQueryParameter("SELECT_EXTENDED","IMAGE");
      
        
        String xmlRequest=null;
		try {
			xmlRequest = queries.toXmlString();
		} catch (EngineNotInitializedException e1) {
			e1.printStackTrace();
		} catch (ProviderNotInitializedException e1) {
			e1.printStackTrace();
		} catch (CorruptedDataException e1) {
			e1.printStackTrace();
		}
       	
		
       	Log.d("XML REQUEST", "length=" + (xmlRequest == null ? 0 : xmlRequest.length()));
	       HttpManager.Response response = HttpManager.PostXml(Configuration.getInstance(getContext()).getString(Configuration.KEY_URL_GRACENOTE_URL),
			   								xmlRequest, getHeaders(), getSystemInfo().getSocketTimeout());
	       
	       XmlResponse xmlResponse;
	       if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
			   // Parsed into an XmlResponse and stored as content with NO_ERROR; handleErrorCode
			   // is not called, so error nodes in the body do not change the result.
			   xmlResponse = XmlResponse.parse(response.getContent(), getContext());
			   
			   resultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
			   resultSummary.setContent(xmlResponse);
		   }
	       return resultSummary;  
	}

	@Override
	public ITaskResultSummary retrieve(String gnId, GraceNoteDataType graceNoteDataType, String languageISO, IGraceNoteToken graceNoteToken, TaskThread.TaskCallback taskCallback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException {
		List<String> gnIds = new ArrayList<String>();
		gnIds.add(gnId);
		// Null mode and null image list make the list version use mDefaultImageOrder, and
		// getAllImage is false.
		return retrieve(gnIds, graceNoteDataType, null, null, false, languageISO, graceNoteToken, taskCallback);
	}
 	
	@Override
	public ITaskResultSummary retrieve(List<String> gnIds, GraceNoteDataType graceNoteDataType, GraceNoteURLGetMode graceNoteURLGetMode,List<GraceNoteImageType> graceNoteImageType, boolean getAllImage, String languageISO, IGraceNoteToken graceNoteToken, TaskThread.TaskCallback taskCallback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException {
		
		ITaskResultSummary resultSummary = new TaskResultSummary();
    	//is network available
        checkDataNetwork(getContext());
        checkDataNetwork(getContext());
       
          
        Queries queries=new Queries();
        queries.setGraceNoteToken(graceNoteToken);
        queries.setLang(languageISO);
        queries.setQueryCommand(graceNoteDataType.getQueryType());
        queries.setQueryMode(graceNoteURLGetMode);
        queries.setGnIds(gnIds);
       
        String xmlRequest=null;
		// Only AV_WORK, CONTIBUTOR, SERIES and SEASON get a SELECT_EXTENDED parameter; other data
		// types send none.
		if(graceNoteDataType==GraceNoteDataType.AV_WORK) {
			queries.setQueryParameter("SELECT_EXTENDED","IMAGE,CONTRIBUTOR_IMAGE,IMAGE_GALLERY,SCENEDATA,LINK");
        } else if(graceNoteDataType==GraceNoteDataType.CONTIBUTOR) {
        	queries.setQueryParameter("SELECT_EXTENDED","IMAGE,FULL_MEDIAGRAPHY,MEDIAGRAPHY_IMAGES,IMAGE_GALLERY,LINK");
		} else if(graceNoteDataType==GraceNoteDataType.SERIES || graceNoteDataType==GraceNoteDataType.SEASON) {
			queries.setQueryParameter("SELECT_EXTENDED","IMAGE,CONTRIBUTOR_IMAGE,IMAGE_GALLERY,LINK");
		}
		// The length check keeps the first entry free of a leading comma: for [SMALL, LARGE] the
		// value is SMALL's image type, a comma, then LARGE's. An empty list gives an empty
		// COVER_SIZE.
		List<GraceNoteImageType> list = (graceNoteImageType == null) ? mDefaultImageOrder : graceNoteImageType;
		StringBuilder builder = new StringBuilder();		
		for (GraceNoteImageType type : list) {
			if (builder.toString().length() > 0) {
				builder.append(",");
			}
			builder.append(type.getImageType());
		}
		queries.setQueryParameter("COVER_SIZE", builder.toString());
		
		// ALL_IMAGE_SIZES is added only when requested; otherwise the parameter is absent rather
		// than set to a negative value.
		if (getAllImage) {
			queries.setQueryParameter("ALL_IMAGE_SIZES", "YES");
		}
		
		try {
		
			xmlRequest = queries.toXmlString();
		} catch (EngineNotInitializedException e1) {
			e1.printStackTrace();
		} catch (ProviderNotInitializedException e1) {
			e1.printStackTrace();
		} catch (CorruptedDataException e1) {
			e1.printStackTrace();
		}
       	
       	Log.d("XML REQUEST", "length=" + (xmlRequest == null ? 0 : xmlRequest.length()));
       	// Any exception from posting or parsing is printed and swallowed, so callers get a summary
       	// without NO_ERROR instead of the declared IOException or SAXException.
       	try{
	       HttpManager.Response response = HttpManager.PostXml(Configuration.getInstance(getContext()).getString(Configuration.KEY_URL_GRACENOTE_URL),
					   xmlRequest, getHeaders(), getSystemInfo().getSocketTimeout());
	       Response xmlResponse;
	       if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
			   xmlResponse = Response.parse(response.getContent(), getContext());
			   resultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
				// NO_ERROR is set even for an empty response list, but content is attached only
				// when at least one item was parsed.
				if(xmlResponse.getResponse().size()>0){
					resultSummary.setContent(xmlResponse);
				}
				
		   }
	       }catch (Exception e) {
	    	   e.printStackTrace();
	       } 
	       return resultSummary;  
	}
	
	@Override
	public ITaskResultSummary retrieveScene(String url, TaskThread.TaskCallback taskCallback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException {
		ITaskResultSummary resultSummary = new TaskResultSummary();
    	//is network available
        checkDataNetwork(getContext());
        checkDataNetwork(getContext());
       
       	try{
	       // The scene URL is fetched as given, with no extra parameters or plugin headers.
	       HttpManager.Response response = HttpManager.get(url, null, getSystemInfo().getSocketTimeout());
	       if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
			   Response xmlResponse = Response.parse(response.getContent(), getContext());
			   resultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
				if(xmlResponse.getResponse().size()>0){
					resultSummary.setContent(xmlResponse);
				}
				
		   }
	       }catch (Exception e) {
	    	   e.printStackTrace();
	       } 
	       return resultSummary; 
	}
	
	@Override
	public ITaskResultSummary retrieveIVA(String publishId,TaskThread.TaskCallback taskCallback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException {
		ITaskResultSummary resultSummary = new TaskResultSummary();
    	//is network available
        checkDataNetwork(getContext());
        checkDataNetwork(getContext());
       
        HashMap<String, String> param = new HashMap<String, String>();
    	// publishId is concatenated directly into the filter expression, and the expand path asks
    	// the server to include screen captures of the video asset.
    	param.put("$filter", "PublishedId eq "+publishId);
    	param.put("$expand", "VideoAsset/VideoAssetScreenCapture");
    	param.put("developerid", Configuration.getInstance(getContext()).getString(Configuration.KEY_IVA_DEVELOPID));
       	try{
	       HttpManager.Response response = HttpManager.get(Configuration.getInstance(getContext()).getString(Configuration.KEY_IVA_SERVER_URL),
	    		   param, getSystemInfo().getSocketTimeout());				   
	       if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {

			   IVA xmlResponse = IVA.parse(response.getContent(), getContext());
			   resultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
				// NO_ERROR is set even when IVA.parse returns null; only the content is skipped.
				if(xmlResponse!=null){
					resultSummary.setContent(xmlResponse);
				}
				
		   }
	       }catch (Exception e) {
	    	   e.printStackTrace();
	       } 
	       return resultSummary; 
	}
}
