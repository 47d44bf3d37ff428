/*
 * Declares data lookups for contributor, season, series and AV work items by id, an IVA item by
 * publish id, and scene data by item id or by URL. It also covers a paged search and a URL-get
 * call over a list of contributor ids. Each of the nine methods returns an ITaskResultSummary and
 * takes a TaskThread.TaskCallback followed by a Context as its last two parameters. Each declares
 * the same six checked exceptions: GatewayException, EngineException, two HTTP client exceptions,
 * IOException and SAXException.
 */
package com.dalbevio.engine.interfaces.providers;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.IProvider;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.GraceNoteDataType;
import com.dalbevio.gateway.enums.GraceNoteImageType;
import com.dalbevio.gateway.enums.GraceNoteURLGetMode;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.task.TaskThread;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * No method here declares ResponseValidatorException or the engine's network and token exceptions.
 * Failures are grouped under GatewayException and EngineException besides the HTTP and parsing
 * ones.
 */
public interface IGraceNoteProvider extends IProvider {


    /**
     * Each lookup pairs an id string with a contentType string, except getIVAByPublishId, which
     * takes no contentType.
     */
    ITaskResultSummary getGraceNoteContributorItemById(String contributorItemId, String contentType, TaskThread.TaskCallback callback, Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException, IOException, SAXException;


    ITaskResultSummary getGraceNoteSeasonItemById(String seasonItemId, String contentType, TaskThread.TaskCallback callback, Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException, IOException, SAXException;


    ITaskResultSummary getGraceNoteSeriesItemById(String seriesItemId, String contentType, TaskThread.TaskCallback callback, Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException, IOException, SAXException;


    ITaskResultSummary getGraceNoteAVWorkItemById(String avWorkItemId, String contentType, TaskThread.TaskCallback callback, Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException, IOException, SAXException;


    /**
     * Takes only the publish id, callback and Context, the shortest parameter list in this
     * interface.
     */
    ITaskResultSummary getIVAByPublishId(String publishId, TaskThread.TaskCallback callback, Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException, IOException, SAXException;


    /**
     * Scene data can be requested here by item id or through the URL variant below by a full URL,
     * both with a contentType.
     */
    ITaskResultSummary getGraceNoteSceneData(String itemId, String contentType, TaskThread.TaskCallback callback, Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException, IOException, SAXException;


    /**
     * Search parameters arrive as one JSON string rather than typed fields, together with a data
     * type enum. This is the only method here that takes an IDataPager.
     */
    ITaskResultSummary doGraceNoteSearch(String jsonParams, String contentType, GraceNoteDataType graceNoteDataType, IDataPager dataPager, TaskThread.TaskCallback callback, Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException, IOException, SAXException;


    ITaskResultSummary getGraceNoteSceneDataByURL(String url, String contentType, TaskThread.TaskCallback callback, Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException, IOException, SAXException;


    /**
     * Takes lists of contributor ids and image types plus a mode enum. The reset flag is a
     * primitive boolean, so it always carries a value, unlike the boxed Boolean flags in the
     * account methods of other providers.
     */
    ITaskResultSummary getGraceNoteURLGet(List<String> contributorIds, GraceNoteURLGetMode mode,
                                          List<GraceNoteImageType> imageTypes, boolean reset, String contentType,
                                          TaskThread.TaskCallback callback, Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException, IOException, SAXException;

}
