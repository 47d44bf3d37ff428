package com.dalbevio.watch.utilities.gracenote;

import android.content.Context;

import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.FuseLengthException;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.enums.GraceNoteImageType;
import com.dalbevio.gateway.enums.GraceNoteURLGetMode;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.gateway.interfaces.IGateway;
import com.dalbevio.watch.utilities.ItemUtils;

import java.util.List;
import java.util.Locale;

/**
 * A helper class to hold Gracenote service calls.
 *
 * Thread safety: This is a helper class. Callers are responsible for the
 * thread safety.
 *
 * Note: Do not use any static members to hold any data in this class, nor
 * singleton.
 */
public class GracenoteHelper {

    /*
     * Get language of default locale as the language tag.
     *
     * This language tag code will be used when send command to the gateway.
     */
    public static String getLanguageTag() {
        // Only the bare language subtag is sent, with no region; a default locale of en_US yields
        // "en". The locale is read fresh on every call, so a locale change affects the next
        // request.
        Locale language  = Locale.getDefault();

        return language.getLanguage();
    }

    /**
     * Every request method resolves the proxy anew through ItemUtils rather than caching it, which
     * keeps this class free of static state as the class note requires.
     */
    public static IGateway getGatewayProxy(Context context) {
        return ItemUtils.getGatewayProxy(context);
    }
    /**
     * Gets the detail information of item, includes image, casts, ratings, etc.
     * @param context The context will be used to bind to services of engine.
     * @param nEntityId The entity id to search
     * @param sGNEntityId The Gracenote id to search
     * @param uiCallback The callback to send back the results
     */
    public static void getMixItem(Context context, int nEntityId, String sGNEntityId, UICallbackBuilder.UICallback uiCallback) {
        // Only TaskBlockedException and FuseLengthException are caught and printed. When one is
        // thrown the callback is never invoked, so callers waiting on it see no result at all.
        try {
            // Both ids are passed; the gateway decides which one takes precedence.
            getGatewayProxy(context).getContentGateway().getItemForId(nEntityId, sGNEntityId, getLanguageTag(),
                    uiCallback, context);
        } catch (TaskBlockedException e) {
            e.printStackTrace();
        } catch (FuseLengthException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets an AV work by Gracenote Id.
     * @param context  The context will be used to bind to services of engine.
     * @param sGnId    The Gracenote id to search
     * @param uiCallback The callback to send back the results
     */
    public static void getAvWork(Context context, String sGnId, UICallbackBuilder.UICallback uiCallback){
        try {
            // The numeric entity id is passed as 0 so that the request is identified by the
            // Gracenote id alone.
            getGatewayProxy(context).getContentGateway().getItemForId(0, sGnId, getLanguageTag(),
                    uiCallback, context);
        } catch (TaskBlockedException e) {
            e.printStackTrace();
        } catch (FuseLengthException e) {
            e.printStackTrace();
        }
    }
    /**
     * get ISeason object by Gracenote Id.
     * @param context
     * @param sGnId
     * @param uiCallback
     */
    public static void getSeason(Context context, String sGnId, UICallbackBuilder.UICallback uiCallback){
        // On a GatewayException or EngineException the trace is printed and the callback never
        // fires. SeasonFamily relies on this callback to mark the season step done, so a thrown
        // exception leaves that aggregate unfinished.
        try {
            getGatewayProxy(context).getGraceNoteGateway().getGraceNoteSeasonItemById(
                    sGnId, getLanguageTag(), uiCallback, context);
        } catch (GatewayException e) {
            e.printStackTrace();
        } catch (EngineException e) {
            e.printStackTrace();
        }
    }
    /**
     * get ISeries object by Gracenote Id.
     * @param context
     * @param sGnId
     * @param uiCallback
     */
    public static void getSeries(Context context, String sGnId, UICallbackBuilder.UICallback uiCallback){
        // As with getSeason, a thrown exception means the callback never fires, and a pending
        // series step in SeasonFamily would never complete.
        try {
            getGatewayProxy(context).getGraceNoteGateway().getGraceNoteSeriesItemById(
                    sGnId, getLanguageTag(), uiCallback, context);
        } catch (GatewayException e) {
            e.printStackTrace();
        } catch (EngineException e) {
            e.printStackTrace();
        }
    }
    /**
     * get IContributor object by Gracenote Id.
     * @param context
     * @param sGnId
     * @param uiCallback
     */
    public static void getContributor(Context context, String sGnId, UICallbackBuilder.UICallback uiCallback){
        try {
            getGatewayProxy(context).getGraceNoteGateway().getGraceNoteContributorItemById(
                    sGnId, getLanguageTag(), uiCallback, context);
        } catch (GatewayException e) {
            e.printStackTrace();
        } catch (EngineException e) {
            e.printStackTrace();
        }
    }
    /**
     * get Season object family.
     * @param context
     * @param sGNId
     * @param callback
     */
    public static void getSeasonFamily(Context context, String sGNId, UICallbackBuilder.UICallback callback){
        // The language tag is resolved once here, at the start of the aggregate request.
        SeasonFamily.getSeasonFamily(context, sGNId, getLanguageTag(), callback);
    }

    /**
     * Gets the Gracenote IVA data by its publish id.
     *
     * @param context
     *            The context will be used to bind to services of engine.
     * @param sIvaPublishId
     *            The IVA Publish ID of the program.
     * @param uiCallback
     *            The callback to send back the results
     */

    public static void getIVA(Context context, String sIvaPublishId,
            UICallbackBuilder.UICallback uiCallback) {

        try {

            getGatewayProxy(context).getGraceNoteGateway()
                    .getIVAByPublishId(sIvaPublishId, uiCallback,
                            context);

        } catch (GatewayException e) {

            e.printStackTrace();

        } catch (EngineException e) {

            e.printStackTrace();

        }

    }

    /**
     * This API will return the URLs for the given entities.
     *
     * @param context
     *            The context will be used to bind to services of engine.
     * @param listGNId
     *            The Gracenote IDs of the entities
     * @param eGMGetMode
     *            Defines how to retrieve the URLs.
     * @param eGMType
     *            The image types of the URLs to return.
     * @param bAllImage
     *            Whether all images are requested.
     * @param uiCallback
     *            The callback to send back the results
     */

    public static void getURLGet(Context context, List<String> listGNId,
            GraceNoteURLGetMode eGMGetMode, List<GraceNoteImageType> eGMType,
            boolean bAllImage, UICallbackBuilder.UICallback uiCallback) {

        // Exceptions are printed and swallowed, and no callback is sent in that case.
        try {

            getGatewayProxy(context).getGraceNoteGateway()
                    .getGraceNoteURLGet(listGNId, eGMGetMode, eGMType,
                            bAllImage, getLanguageTag(), uiCallback,
                            context);

        } catch (GatewayException e) {

            e.printStackTrace();

        } catch (EngineException e) {

            e.printStackTrace();

        }

    }

    /*
     * This API will return the SceneData by giving a Gracenote ID.
     *
     * @param context The context will be used to bind to services of engine.
     * @param sGNId The Gracenote Entity ID of the entity
     * @param uiCallback The callback to send back the results
     */

    public static void getSceneData(Context context, String sGNId,
            UICallbackBuilder.UICallback uiCallback) {

        // Exceptions are printed and swallowed, and no callback is sent in that case.
        try {

            getGatewayProxy(context).getGraceNoteGateway()
                    .getGraceNoteSceneDataById(sGNId, getLanguageTag(),
                            uiCallback, context);

        } catch (GatewayException e) {

            e.printStackTrace();

        } catch (EngineException e) {

            e.printStackTrace();

        }

    }

    /**
     * This API will return the SceneData by giving its URL.
     *
     * @param context
     *            The context will be used to bind to services of engine.
     * @param sMxId
     *            The scene data URL of a Gracenote program (IAvWork.getSceneDataURL)
     * @param uiCallback
     *            The callback to send back the results
     */

    public static void getSceneDataByURL(Context context, String sMxId,
            UICallbackBuilder.UICallback uiCallback) {

        // Exceptions are printed and swallowed, and no callback is sent in that case.
        try {

            getGatewayProxy(context).getGraceNoteGateway()
                    .getGraceNoteSceneDataByURL(sMxId, getLanguageTag(),
                            uiCallback, context);

        } catch (GatewayException e) {

            e.printStackTrace();

        } catch (EngineException e) {

            e.printStackTrace();

        }

    }

}
