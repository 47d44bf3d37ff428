/*
 * Declares the metadata-service operations. register returns an IGraceNoteToken directly, with no
 * callback. search and the two retrieve overloads need that token, so register has to run before
 * them. retrieveIVA and retrieveScene take only a string and a callback. None of these methods
 * declare ResponseValidatorException.
 */
package com.dalbevio.engine.interfaces.plugin;

import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.interfaces.IGraceNoteToken;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.GraceNoteDataType;
import com.dalbevio.gateway.enums.GraceNoteImageType;
import com.dalbevio.gateway.enums.GraceNoteURLGetMode;
import com.dalbevio.gateway.task.TaskThread;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public interface IGraceNotePlugin {

    /**
     * The only method in this interface that returns a result directly instead of an
     * ITaskResultSummary. Its IGraceNoteToken is the token argument for the methods below.
     */
    public IGraceNoteToken register() throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException;

    /**
     * Pairs an eid with its eventSource and a GraceNoteDataType, and needs the token from
     * register.
     */
    public ITaskResultSummary search(String eid, String eventSource, IGraceNoteToken token, GraceNoteDataType dataType, TaskThread.TaskCallback callback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException ;

    public ITaskResultSummary retrieve(String eventSource, GraceNoteDataType dataType, String dataSource, IGraceNoteToken token, TaskThread.TaskCallback callback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException;

    /**
     * Batch form: takes a list of tms_ids plus image options (types, a quality flag and a size
     * string) and a GraceNoteURLGetMode, all under one token.
     */
    public ITaskResultSummary retrieve(List<String> tms_ids, GraceNoteDataType dataType, GraceNoteURLGetMode urlGetMode, List<GraceNoteImageType> imageTypes, boolean quality, String imageSize, IGraceNoteToken token, TaskThread.TaskCallback callback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException;
    
    /**
     * Takes a title and no token. Its result type matches the IIVA feed in the iva datatypes.
     */
    public ITaskResultSummary retrieveIVA(String title, TaskThread.TaskCallback callback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException;
    
    /**
     * Takes a single tmsID and no token.
     */
    public ITaskResultSummary retrieveScene(String tmsID, final TaskThread.TaskCallback callback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException;
}
