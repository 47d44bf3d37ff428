package com.dalbevio.gateway.interfaces;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.enums.GraceNoteDataType;
import com.dalbevio.gateway.enums.GraceNoteImageType;
import com.dalbevio.gateway.enums.GraceNoteURLGetMode;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.sdjcore.utils.UUID;

import java.util.List;

/**
 * Gateway to the GraceNote lookups. Every call is asynchronous and returns a task UUID, and may
 * throw GatewayException or EngineException before the task starts.
 */
public interface IGraceNoteGateway {
    
    /**
     * 
     * method does the GraceNote search of the supplied query.
     * 
     * @param searchTerm
     *            <b>(Required)</b> The searchString param.
     * @param searchField
     *            <b>(Required)</b> The search parameter type.
     * @param dataPager
     *            <b>(Optional)</b> The dataPager param specifies the paging and
     *            sort order.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return UUID of the task once completed.
     * @exception GatewayException
     *                throws this whenever a gateway exception occurs.
     */
    public UUID doGraceNoteSearch(String searchTerm, String searchField, GraceNoteDataType dataType,
            IDataPager dataPager, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;
    
    /**
     * Starts an asynchronous lookup of the item with this publish id; the returned UUID identifies
     * the task, and results arrive through the callback.
     */
    public UUID getIVAByPublishId(String publishId, UICallbackBuilder.UICallback callback, Context callingApp)
    throws GatewayException, EngineException;
    /**
     * Each ById lookup takes the id and a country and returns the UUID of the started task instead
     * of the item itself.
     */
    public UUID getGraceNoteAVWorkItemById(String avWorkId, String country, UICallbackBuilder.UICallback callback, Context callingApp) 
            throws GatewayException, EngineException;
    public UUID getGraceNoteSeriesItemById(String avSeriesWorkId, String country, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;
    public UUID getGraceNoteSeasonItemById(String avSeasonWorkId, String country, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;
    public UUID getGraceNoteContributorItemById(String cbContributerId, String country, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;
    /**
     * Takes the same arguments as getGraceNoteSceneDataById; the two differ only in how the
     * implementation resolves the scene data.
     */
    public UUID getGraceNoteSceneDataByURL(String publishId, String graceNoteId, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;
    public UUID getGraceNoteSceneDataById(String publishId, String graceNoteId, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;
    /**
     * itemId and imageType are lists, so one call can request several items and image kinds.
     * includeSceneData adds scene data to the result.
     */
    public UUID getGraceNoteURLGet(List<String> itemId, GraceNoteURLGetMode getMode,
            List<GraceNoteImageType> imageType, boolean includeSceneData, String publishId, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;
}
