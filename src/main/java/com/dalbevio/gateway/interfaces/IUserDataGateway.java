package com.dalbevio.gateway.interfaces;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.datatypes.IItemAccessed;
import com.dalbevio.engine.interfaces.plugin.IUserLicensesPlugin;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.sdjcore.utils.UUID;

/**
 * Gateway to the user licence and item-access operations. Every method starts an asynchronous task
 * and returns its UUID; any paging applies through the optional IDataPager.
 */
public interface IUserDataGateway {
    /**
     * Gets the user licenses given a specified userId.
     * 
     * @param userId
     *            <b>(Required)</b> Contains the userId.
     * @param dataPager
     *            <b>(Optional)</b> Contains the paging and other queries
     *            regarding the request.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return {@link UUID} Returns UUID of the task once it has been completed.
     * @exception GatewayException
     *                Throws this whenever a gateway exception occurs.
     */
    public UUID getUserLicenses(String userId, IDataPager dataPager,
            UICallbackBuilder.UICallback callback, Context callingApp) throws GatewayException, EngineException;

    /**
     * Gets the user licenses for additional items given a specified userId.
     * 
     * @param userId
     *            <b>(Required)</b> Contains the userId.
     * @param additionalBookIds
     *            Contains the ids of the additional items.
     * @param includeKey
     *            true will include the key, otherwise not.
     * @param dataPager
     *            <b>(Optional)</b> Contains the paging and other queries
     *            regarding the request.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return {@link UUID} Returns UUID of the task once it has been completed.
     * @exception GatewayException
     *                Throws this whenever a gateway exception occurs.
     */
    public UUID getUserLicensesAdditionalItems(String userId,
            int[] additionalBookIds, boolean includeKey, IDataPager dataPager,
            UICallbackBuilder.UICallback callback, Context callingApp) throws GatewayException, EngineException;

    /**
     * Gets the user license presentations for the currently signed in user.
     * 
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return {@link UUID} Returns UUID of the task once it has been completed.
     * @exception GatewayException
     *                Throws this whenever a gateway exception occurs.
     */
    public UUID getUserLicensePresentations(UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;

    /**
     * Gets the user license presentations given a specified userId.
     * 
     * @param userId
     *            <b>(Required)</b> Contains the userId.
     * @param includeKey
     *            <b>(Optional)</b> true will include the key, otherwise not.
     * @param dataPager
     *            <b>(Optional)</b> Contains the paging and other queries
     *            regarding the request.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return {@link UUID} Returns UUID of the task once it has been completed.
     * @exception GatewayException
     *                Throws this whenever a gateway exception occurs.
     */
    public UUID getUserLicensePresentations(String userId, boolean includeKey,
            IDataPager dataPager, UICallbackBuilder.UICallback callback, Context callingApp) throws GatewayException,
            EngineException;

    /**
     * Gets the user license compound keys for the specified userId.
     * 
     * @param userId
     *            <b>(Required)</b> Contains the userId.
     * @param dataPager
     *            <b>(Optional)</b> Contains the paging and other queries
     *            regarding the request.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return {@link UUID} Returns UUID of the task once it has been completed.
     * @exception GatewayException
     *                Throws this whenever a gateway exception occurs.
     */
    public UUID getUserLicenseCompoundKeys(String userId,
            IDataPager dataPager, UICallbackBuilder.UICallback callback, Context callingApp) throws GatewayException,
            EngineException;

    /**
     * Update user licenses.Manages the user licenses.
     * 
     * @param userId
     *            <b>(Required)</b> Contains the userId.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return {@link UUID} Returns UUID of the task once it has been completed.
     * @exception GatewayException
     *                Throws this whenever a gateway exception occurs.
     */
    public UUID updateUserLicenses(String userId, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;

    /**
     * Gets the single user license by userLicenseId.
     * 
     * @param userLicenseId
     *            <b>(Required)</b> Contains the userLicenseId.
     * @param includeKey
     *            <b>(Optional)</b> true will include the key, otherwise not.
     * @param dataPager
     *            <b>(Optional)</b> Contains the paging and other queries
     *            regarding the request.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return {@link UUID} Returns UUID of the task once it has been completed.
     * @exception GatewayException
     *                Throws this whenever a gateway exception occurs.
     */
    public UUID getUserLicenseByUserLicenseId(int userLicenseId,
            boolean includeKey, IDataPager dataPager, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;

    /**
     * Gets the single user license by ItemId.
     * 
     * @param itemId
     *            <b>(Required)</b> Contains the itemId.
     * @param includeKey
     *            <b>(Optional)</b> true will include the key, otherwise not.
     * @param dataPager
     *            <b>(Optional)</b> Contains the paging and other queries
     *            regarding the request.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return {@link UUID} Returns UUID of the task once it has been completed.
     * @exception GatewayException
     *                Throws this whenever a gateway exception occurs.
     */
    public UUID getUserLicenseByItemId(int itemId, boolean includeKey,
            IDataPager dataPager, UICallbackBuilder.UICallback callback, Context callingApp) throws GatewayException,
            EngineException;

    /**
     * Manages the user license. Can share a user license, retract a license or
     * free share. Takes in an Enum defining the type of action, namely: share,
     * retract or freeShare.
     * 
     * @param userId
     *            <b>(Required)</b> Contains the user Id.
     * @param userLicenseId
     *            <b>(Required)</b> Contains the userLicenseId.
     * @param userAction
     *            <b>(Required)</b> Contains the enum value to determine the
     *            action to be done; This can be either a share or retract.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return {@link UUID} Returns UUID of the task once it has been completed.
     * @exception GatewayException
     *                Throws this whenever a gateway exception occurs.
     */
    public UUID manageUserLicenses(String userId, int userLicenseId,
            IUserLicensesPlugin.UserLicenseAction userAction, UICallbackBuilder.UICallback callback, Context callingApp) throws GatewayException,
            EngineException;

    /**
     * Updates the item for last accessed info.
     * 
     * @param accessed
     *            <b>(Required)</b> The {@link IItemAccessed} Object contains
     *            the item and the percent read. This field is optional. If not
     *            provided will generate without percentage.
     * @param userId
     *            <b>(Optional)</b> The UserId. This field is optional. If not
     *            provided, the userId of the current logged user.
     * @param dataPager
     *            <b>(Optional)</b> The paging state parameter. This field is
     *            optional.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return {@link UUID} Returns UUID of the task once it has been completed.
     * @exception GatewayException
     *                Throws this whenever a gateway exception occurs.
     */
    public UUID setItemLastAccessedInfo(IItemAccessed accessed, String userId,
            IDataPager dataPager, UICallbackBuilder.UICallback callback, Context callingApp) throws GatewayException,
            EngineException;

    /**
     * Gets the item last accessed info.
     * 
     * @param itemId
     *            <b>(Required)</b> The itemId. This is a required parameter.
     * @param itemType
     *            <b>(Required)</b> The itemType. This is a required parameter.
     * @param userId
     *            <b>(Required)</b> The UserId. This is a required parameter.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return {@link UUID} Returns UUID of the task once it has been completed.
     * @exception GatewayException
     *                Throws this whenever a gateway exception occurs.
     */
    public UUID getItemLastAccessedInfo(int itemId, int itemType,
            String userId, IDataPager dataPager, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;

    /**
     * Get the content file with the specified parameters.
     * 
     * @param userId
     *            <b>(Required)</b> The user Id.
     * @param format
     *            <b>(Required)</b> The format of the content.
     * @param itemId
     *            <b>(Required)</b> The id of the item.
     * @param chapterId
     *            <b>(Optional)</b> In case the case item will be filtered by
     *            chapter.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return {@link UUID} Returns UUID of the task once it has been completed.
     * @exception GatewayException
     *                Throws this whenever a gateway exception occurs.
     */
    public UUID getFile(String userId, int format, int itemId,
            Integer chapterId, UICallbackBuilder.UICallback callback, Context callingApp) throws GatewayException,
            EngineException;
}
