/*
 * Entry-point interface. Account, device, locale and catalog calls are declared directly, while
 * content, payment, user data, download and GraceNote calls live on the sub-gateways it hands out.
 * Request methods take a UICallback and a Context and return a UUID. cancelTask takes that UUID
 * back, and updateTaskCallbacks pairs it with a new UICallback. The sub-gateway getters and
 * cancelTask neither take a callback nor return a handle.
 */
package com.dalbevio.gateway.interfaces;

import android.content.Context;

import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.plugin.IDevicesPlugin;
import com.dalbevio.gateway.UICallbackBuilder.UICallback;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.sdjcore.utils.UUID;

/**
 * Central Gateway Interface. Starting point for any application
 * 
 */
public interface IGateway
{
    /**
     * Initial method to register a user to the content system utilizing their
     * user name and password
     * 
     * @param email
     * @param password
     * @throws GatewayException
     * @throws EngineException
     */
    public UUID register(String email, String password, UICallback uiCallback,
            Context in ) throws GatewayException, EngineException;

    public UUID confirm(String token, String username, UICallback uiCallback,
            Context in ) throws GatewayException, EngineException;

    /**
     * login takes a username and password, while authToken below takes only a token; both return a
     * UUID handle.
     */
    public UUID login(String username, String password,
            UICallback uiCallback, Context in ) throws GatewayException, EngineException;

    public UUID authToken(String token, UICallback uiCallback,
            Context in ) throws GatewayException, EngineException;
    
    public UUID createContentAccount(String adgtlId, String deviceId, UICallback uiCallback,
            Context in ) throws GatewayException, EngineException;

    /**
     * tos is a primitive boolean here and cannot be null, unlike the Boolean termsOfService of
     * updateAccountDetails.
     */
    public UUID editAccountDetails(String userId, String firstName,
            String lastName, boolean tos, String locale, UICallback uiCallback,
            Context in ) throws GatewayException, EngineException;
    
    public UUID getAccountDetails(String userId, String locale, UICallback uiCallback,
            Context in ) throws GatewayException, EngineException;
    
	/**
	 * Takes both the current and the new password alongside the names.
	 */
	public UUID updateAccountDetails(String userId, String firstName,
			String lastName, String currentPassword, String newPassword,
			Boolean termsOfService, UICallback uiCallback, Context in)
			throws GatewayException, EngineException;

    public UUID resetPassword(String email, UICallback uiCallback,
            Context in ) throws GatewayException, EngineException;

    /**
     * The DeviceAction enum from IDevicesPlugin picks the operation; name is passed alongside it.
     */
    public UUID editDevice(String userId, String deviceId, IDevicesPlugin.DeviceAction action, String name,
            UICallback uiCallback, Context in) throws GatewayException,
            EngineException;

    public UUID getActiveDevices(String userId, UICallback uiCallback,
            Context in ) throws GatewayException, EngineException;
    
    public UUID getDevices(String userId, UICallback uiCallback,
            Context in ) throws GatewayException, EngineException;
    
    public UUID getParentalControlLevel(String userId, UICallback uiCallback,
            Context context) throws GatewayException, EngineException;
    
    public UUID getUserData(String userId, UICallback uiCallback, Context in) throws GatewayException,
            EngineException;
    
    public UUID getTerritory(String locale, UICallback uiCallback, Context in) throws GatewayException,
            EngineException;
    /**
     * getEula and getApplicationRemoteSettings also take an IConfiguration, unlike the other
     * locale or name lookups.
     */
    public UUID getEula(String locale, IConfiguration configuration, UICallback uiCallback, Context in) throws GatewayException,
            EngineException;
    
    public UUID getHelpText(String locale, UICallback uiCallback, Context in) throws GatewayException, EngineException;
    
    public UUID getApplicationRemoteSettings(String applicationName, IConfiguration configuration, UICallback uiCallback, Context in) throws GatewayException, EngineException;
    
    public UUID getCatalog(String territoryID,UICallback uiCallback,Context context) throws GatewayException, EngineException;

    public UUID emailPwdToken(String email, UICallback uiCallback, Context aContext) throws GatewayException, EngineException;
    
    public UUID changePassword( String pwdpinToken, String pwd, String hex, UICallback uiCallback, Context context) throws GatewayException, EngineException;

    public UUID truncateCache(String recordExpiration, UICallback uiCallback, Context aContext) throws GatewayException, EngineException;
    
	/**
	 * The sub-gateway getters return objects directly, with no task handle and no exceptions
	 * declared.
	 */
	public IContentGateway getContentGateway();

	public IPaymentGateway getPaymentGateway();

	public IUserDataGateway getUserDataGateway();


	public IDownloadGateway getDownloadGateway();

    /**
     * errorCode is a boxed Integer and so may be null; retries and timeout are ints whose units
     * are not fixed here.
     */
    public UUID getFile(String fileID, int retries, int timeout, String receiverID, String key, Integer errorCode, UICallback callback, Context context) 
            throws GatewayException, EngineException;
    
    public IGraceNoteGateway getGraceNoteGateway();
    
    /**
     * Takes a UUID of the kind the request methods return and returns void, so there is no signal
     * of whether anything was cancelled.
     */
    public void cancelTask(UUID taskId);
    
    /**
     * Pairs a task UUID with a new UICallback; also returns void.
     */
    public void updateTaskCallbacks(UUID taskId, UICallback callback);
}
