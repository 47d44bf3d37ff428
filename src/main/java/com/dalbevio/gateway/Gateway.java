/*
 * Gives the app one shared entry point that turns account, device, catalog and settings requests
 * into background tasks and returns each task's UUID instead of a result. getInstance builds the
 * instance once from the application context. The constructor initialises the provider manager
 * with its default providers and starts a single TaskManager, then initialize obtains the config
 * and the network and storage agents. Most request methods follow one pattern: create a task
 * plugin, build its inner Parameters and Task from that same object, and wrap them with a fuse
 * value and the caller's UICallback in a TaskThreadBuilder. The built task is then queued with
 * addTask. The content, payment, user data, GraceNote and download sub-gateways are created lazily
 * and queue onto the same TaskManager, so every returned UUID can be passed to cancelTask or
 * updateTaskCallbacks here.
 */
package com.dalbevio.gateway;

import android.content.Context;

import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineAlreadyInitialisedException;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.FuseLengthException;
import com.dalbevio.engine.exceptions.InvalidPasswordException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.plugin.IDevicesPlugin;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.gateway.interfaces.IContentGateway;
import com.dalbevio.gateway.interfaces.IDownloadGateway;
import com.dalbevio.gateway.interfaces.IGateway;
import com.dalbevio.gateway.interfaces.IGraceNoteGateway;
import com.dalbevio.gateway.interfaces.IPaymentGateway;
import com.dalbevio.gateway.interfaces.IUserDataGateway;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.task.TaskManager;
import com.dalbevio.gateway.task.TaskThreadBuilder;
import com.dalbevio.gateway.task.plugins.AuthChangePasswordTask;
import com.dalbevio.gateway.task.plugins.AuthConfirmTask;
import com.dalbevio.gateway.task.plugins.AuthEmailPwdTokenTask;
import com.dalbevio.gateway.task.plugins.AuthGetUserDataTask;
import com.dalbevio.gateway.task.plugins.AuthLoginTask;
import com.dalbevio.gateway.task.plugins.AuthRegisterTask;
import com.dalbevio.gateway.task.plugins.AuthTask;
import com.dalbevio.gateway.task.plugins.AuthUpdateAccountDetailsTask;
import com.dalbevio.gateway.task.plugins.CreateContentAccountTask;
import com.dalbevio.gateway.task.plugins.EditContentAccountTask;
import com.dalbevio.gateway.task.plugins.EditDeviceTask;
import com.dalbevio.gateway.task.plugins.GetActiveDevicesTask;
import com.dalbevio.gateway.task.plugins.GetContentAccountDetailsTask;
import com.dalbevio.gateway.task.plugins.GetDevicesTask;
import com.dalbevio.gateway.task.plugins.GetEulaTask;
import com.dalbevio.gateway.task.plugins.GetHelpTextTask;
import com.dalbevio.gateway.task.plugins.GetParentalControlsLevelTask;
import com.dalbevio.gateway.task.plugins.GetRemoteApplicationSettingsTask;
import com.dalbevio.gateway.task.plugins.GetSqlCatalogTask;
import com.dalbevio.gateway.task.plugins.GetTerritoryTask;
import com.dalbevio.gateway.task.plugins.TruncateCache;
import com.dalbevio.sdjcore.Config;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.sdjcore.observer.StorageAgent;
import com.dalbevio.sdjcore.utils.UUID;

/**
 * Only one instance is meant to exist per process, reached through getInstance; the private
 * constructor keeps other code from building a second instance with its own TaskManager.
 */
public class Gateway implements IGateway {

	/**
	 * Holds the singleton. It is assigned as soon as the constructor returns, before initialize
	 * runs, and it is read and written only inside the synchronized getInstance.
	 */
	private static Gateway mGateway;

	/**
	 * The single queue that every request in this class, and in each sub-gateway it creates, is
	 * added to. It is started once in the constructor, and no method in this class stops it, so it
	 * runs for the life of the singleton.
	 */
	TaskManager				mTaskManager;
	Cache					mCache;
	
	/**
	 * The sub-gateways below stay null until their getter is first called, and are reused after
	 * that.
	 */
	private IContentGateway mContentGateway;
	private IPaymentGateway mPaymentGateway;
	private IUserDataGateway mUserDataGateway;
	private IGraceNoteGateway mGraceNoteGateWay;
	private IDownloadGateway mDownloadGateWay;
	
	/**
	 * Gateway constructor
	 * @param context is the context
	 */
	private Gateway(Context context) throws EngineAlreadyInitialisedException, VariableNotAssignedException {
		
		// This runs before the task manager exists. If either provider call throws one of the
		// declared exceptions, no TaskManager is created or started, and getInstance leaves
		// mGateway null, so a later call tries again from scratch.
		ProviderManager providerManager = ProviderManager.getInstance();
		providerManager.initialise(context, ProviderManager.getDefaultProviders());
		
		mTaskManager = new TaskManager();
        // The manager is started before getInstance returns, so callers can queue tasks as soon as
        // they hold the instance.
        mTaskManager.start();	
        
        mCache = new Cache();
	}
	
	/**
	 * Called only from getInstance, right after construction, so the config and both agents are
	 * obtained with the application context before any caller can queue a task.
	 */
	private void initialize(Context context)
	{
		Config.getConfig(context);
		Log.e(this, "initialize start");
		NetworkAgent.getAgent(context);
		StorageAgent.getAgent(context);
		Log.e(this, "initialize end");
	}

	/**
	 * Synchronized on the class so that concurrent first calls construct only one Gateway. Later
	 * calls ignore their context argument and return the existing instance.
	 */
	public static synchronized Gateway getInstance(Context context)
			throws EngineAlreadyInitialisedException, VariableNotAssignedException {
		if (mGateway == null) {
			// The application context is used instead of the caller's, so a short-lived context
			// such as an Activity is not held by this long-lived object.
			mGateway = new Gateway(context.getApplicationContext());
			// Runs after the field is assigned; the task manager started by the constructor is
			// already running by then.
			mGateway.initialize(context.getApplicationContext());
		}
		return mGateway;
	}
							
	///////////////////////
	// PUBLIC METHODS /////
	///////////////////////

	@Override
	public final void updateTaskCallbacks(UUID taskUuid, UICallbackBuilder.UICallback callbacks) {
        // request updating the task callbacks
        mTaskManager.replaceTaskCallbacks(taskUuid, callbacks);
	}
	
	/**
	 * Cancels by the UUID returned from any request method, including tasks queued through the
	 * sub-gateways, because they all share mTaskManager.
	 */
	@Override
	public final void cancelTask(UUID taskUuid) {
        // request to cancel task
		mTaskManager.cancelTask(taskUuid);
	}

	//////////////////////
	// GATEWAY METHODS ///
	//////////////////////

	@Override
	public UUID getEula(String userName, IConfiguration config, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		// Parameters and Task are inner classes, so both are created through this one task object
		// and are bound to it; a fresh plugin object is made per call, so no two requests share
		// one.
		GetEulaTask task = new GetEulaTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetEulaTask.Parameters parameters = task.new Parameters(userName, config, context);
		
		// 2 * 30 * 1000 evaluates to 60000, the fuse most requests in this class use. addTask
		// returns the UUID that identifies this task for cancelTask and updateTaskCallbacks.
		return mTaskManager.addTask(
				new TaskThreadBuilder()
			.withFuse(2 * 30 * 1000)
			.withParams(parameters)
			.withTask(task.new Task())
			.withCallbacks(callbacks)
			.build());
	}

	// --------------------------

	@Override
	public UUID getTerritory(String userName, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		// Same queueing steps as getEula, but no IConfiguration is passed; only the user name and
		// context reach the task.
		GetTerritoryTask task = new GetTerritoryTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetTerritoryTask.Parameters parameters = task.new Parameters(userName, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
											.withFuse(2 * 30 * 1000)
											.withParams(parameters)
											.withTask(task.new Task())
											.withCallbacks(callbacks)
											.build());
	}

	// --------------------------

	@Override
	public UUID getCatalog(String userName, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		// Built and queued in one chained expression, with the same 60000 fuse as the other
		// account requests.
		GetSqlCatalogTask sceneSearchTask = new GetSqlCatalogTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetSqlCatalogTask.Parameters parameters = sceneSearchTask.new Parameters(userName, context);

		// Now add the task to the thread queue and return its id
		return mTaskManager.addTask(
				new TaskThreadBuilder().withFuse(2 * 30 * 1000).withParams(parameters).withTask(sceneSearchTask.new Task())
						.withCallbacks(callbacks).build());
	}

	// --------------------------

	@Override
	public UUID createContentAccount(String userID, String territory, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		// The user ID and territory go into the Parameters as given; nothing is checked here, so
		// null or empty values reach the task unchanged.
		CreateContentAccountTask task = new CreateContentAccountTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		CreateContentAccountTask.Parameters parameters = task.new Parameters(userID, territory, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
											.withFuse(2 * 30 * 1000)
											.withParams(parameters)
											.withTask(task.new Task())
											.withCallbacks(callbacks)
											.build());
	}

	// --------------------------

	@Override
	public UUID getAccountDetails(String userID, String territory, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		// Takes the same arguments as createContentAccount; only the task type queued differs.
		GetContentAccountDetailsTask task = new GetContentAccountDetailsTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetContentAccountDetailsTask.Parameters parameters = task.new Parameters(userID, territory, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	// --------------------------

	@Override
	public UUID editAccountDetails(String userID, String firstName, String lastName, boolean sendPromoEmails, String territory, UICallbackBuilder.UICallback callbacks, Context context)
			throws GatewayException, EngineException {

		EditContentAccountTask task = new EditContentAccountTask();

		// sendPromoEmails is a primitive boolean here, whereas updateAccountDetails takes a
		// Boolean that can be null.
		EditContentAccountTask.Parameters parameters = task.new Parameters(userID, firstName, lastName, sendPromoEmails, territory, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	// --------------------------

	@Override
	public UUID getDevices(String userID, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		// Only the user ID and context are passed to the task.
		GetDevicesTask task = new GetDevicesTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetDevicesTask.Parameters parameters = task.new Parameters(userID, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	// --------------------------

	@Override
	public UUID getActiveDevices(String userID, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		// Differs from getDevices only in the task type it queues.
		GetActiveDevicesTask task = new GetActiveDevicesTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetActiveDevicesTask.Parameters parameters = task.new Parameters(userID, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	// --------------------------

	@Override
	public UUID editDevice(String userID, String deviceID, IDevicesPlugin.DeviceAction action, String label, UICallbackBuilder.UICallback callbacks, Context context)
			throws GatewayException, EngineException {

		EditDeviceTask task = new EditDeviceTask();

		// The device ID, action and label are all handed to the Parameters as given, with no check
		// in this method.
		EditDeviceTask.Parameters parameters = task.new Parameters(userID, deviceID, action, label, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}
	
	@Override
	public UUID resetPassword(String userID, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {
		return null;
	}

	// --------------------------

	@Override
	public UUID register(String userId, String password, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		AuthRegisterTask task = new AuthRegisterTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		AuthRegisterTask.Parameters parameters = task.new Parameters(userId, password, context);
		// Registration gets 4 * 30 * 1000 = 120000, twice the fuse of the other account calls.
		return mTaskManager.addTask(new TaskThreadBuilder()
									.withFuse(4 * 30 * 1000)
									.withParams(parameters)
									.withTask(task.new Task())
									.withCallbacks(callbacks)
									.build());
	}
	
	@Override
	public UUID updateAccountDetails(String userId, String firstName, String lastName, String gamerTag,
			String DOB, Boolean isSendPromo, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		AuthUpdateAccountDetailsTask authUpdateAccountTask = new AuthUpdateAccountDetailsTask();
		
		// isSendPromo is a Boolean object, so null can reach the task, and DOB is a plain string
		// with no format check in this method.
		AuthUpdateAccountDetailsTask.Parameters parameters = authUpdateAccountTask.new Parameters(userId, firstName, lastName, gamerTag, DOB, isSendPromo, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(authUpdateAccountTask.new Task())
				.withCallbacks(callbacks).build());
	}

	// --------------------------
	
	@Override
	public UUID login(String userId, String password, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		AuthLoginTask task = new AuthLoginTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		AuthLoginTask.Parameters parameters = task.new Parameters(userId, password, context);
		// There is no withFuse call, so this task runs with whatever fuse TaskThreadBuilder uses
		// by default, not the 60000 used by the neighbouring account calls.
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	// --------------------------

	@Override
	public UUID authToken(String userId, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		// Uses the general AuthTask with only a user ID and no password.
		AuthTask authTokenTask = new AuthTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		AuthTask.Parameters parameters = authTokenTask.new Parameters(userId, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
													.withFuse(2 * 30 * 1000)
													.withParams(parameters)
													.withTask(authTokenTask.new Task())
													.withCallbacks(callbacks)
													.build());
	}
	
	// --------------------------

	@Override
	public UUID confirm(String userId, String password, UICallbackBuilder.UICallback callbacks, Context context) throws InvalidTokenException, InvalidPasswordException,
			CredentialConfirmationException, LoginRequiredException, TaskBlockedException,
			FuseLengthException {

		// Declares a narrower list of specific checked exceptions instead of GatewayException and
		// EngineException, yet queues the task with the same steps as the other methods.
		AuthConfirmTask task = new AuthConfirmTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		AuthConfirmTask.Parameters parameters = task.new Parameters(userId, password, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	// --------------------------

	@Override
	public UUID changePassword(String userId, String currentPassword, String newPassword, UICallbackBuilder.UICallback callbacks, Context context)
			throws GatewayException, EngineException {

		// Both the current and the new password go to the task unchanged; neither is compared nor
		// validated in this method.
		AuthChangePasswordTask task = new AuthChangePasswordTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		AuthChangePasswordTask.Parameters parameters = task.new Parameters(userId, currentPassword, newPassword, context);
		return mTaskManager.addTask(new TaskThreadBuilder().withFuse(2 * 30 * 1000).withParams(parameters).withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	// --------------------------

	@Override
	public UUID getUserData(String userId, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		AuthGetUserDataTask task = new AuthGetUserDataTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		AuthGetUserDataTask.Parameters parameters = task.new Parameters(userId, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
													.withFuse(2 * 30 * 1000)
													.withParams(parameters)
													.withTask(task.new Task())
													.withCallbacks(callbacks)
													.build());
	}
	
	@Override
	public UUID emailPwdToken(String userId, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		// Like getUserData, only the user ID and context are passed to the task.
		AuthEmailPwdTokenTask task = new AuthEmailPwdTokenTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		AuthEmailPwdTokenTask.Parameters parameters = task.new Parameters(userId, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks)
				.build());
	}
	
	@Override
	public UUID getApplicationRemoteSettings(String accountid, IConfiguration config, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		// Like getEula, this forwards an IConfiguration to the task, here together with an account
		// id.
		GetRemoteApplicationSettingsTask task = new GetRemoteApplicationSettingsTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetRemoteApplicationSettingsTask.Parameters parameters = task.new Parameters(accountid, config, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks)
				.build());
	}
	
	// --------------------------
	
	@Override
	public IContentGateway getContentGateway() {
		// Created on first call and then reused. Because it queues onto mTaskManager, the UUIDs it
		// returns work with this class's cancelTask and updateTaskCallbacks.
		if (mContentGateway == null) {
			mContentGateway = new ContentGateway(mTaskManager);
		}
		return mContentGateway;
	}
	
	@Override
	public IPaymentGateway getPaymentGateway() {
		// Built and cached the same way as the content gateway, sharing the one task manager.
		if (mPaymentGateway == null) {
			mPaymentGateway = new PaymentGateway(mTaskManager);
		}
		return mPaymentGateway;
	}
	
	@Override
	public UUID getFile(String userID, int itemID, int userLicenseId, String title, String thumbnail, Integer fileId,
			UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {
		return null;
	}

	// --------------------------
	
	
	@Override
	public IUserDataGateway getUserDataGateway() {
		// Created on first use and kept, with the same shared task manager.
		if (mUserDataGateway == null) {
			mUserDataGateway = new UserDataGateway(mTaskManager);
		}
		return mUserDataGateway;
	}

	// --------------------------

	@Override
	public UUID getHelpText(String code, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		// The help code string is passed to the task as given.
		GetHelpTextTask task = new GetHelpTextTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetHelpTextTask.Parameters parameters = task.new Parameters(code, context);
		// 5 * 60 * 1000 = 300000, five times the usual 60000 fuse; truncateCache and
		// getParentalControlLevel use the same longer value.
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(5 * 60 * 1000)
				.withParams(parameters)
				.withTask(task.new Task()).withCallbacks(callbacks).build());
	}

	// --------------------------

	@Override
	public IGraceNoteGateway getGraceNoteGateway() {
		// Cached after the first call; the GraceNote tasks it queues share this class's manager.
		if (mGraceNoteGateWay == null) {
			mGraceNoteGateWay = new GraceNoteGateway(mTaskManager);
		}
		return mGraceNoteGateWay;
	}

	// --------------------------
	
	@Override
	public IDownloadGateway getDownloadGateway() {
		// Same lazy create-then-reuse pattern as the other sub-gateway getters.
		if (mDownloadGateWay == null) {
			mDownloadGateWay = new DownloadGateway(mTaskManager);
		}
		return mDownloadGateWay;
	}

	// --------------------------

	@Override
	public UUID truncateCache(String userId, UICallbackBuilder.UICallback callBacks, Context context) throws GatewayException, EngineException {

		// TruncateCache is a task plugin queued like the others; this method does not call mCache
		// itself.
		TruncateCache task = new TruncateCache();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		TruncateCache.Parameters parameters = task.new Parameters(userId, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(5 * 60 * 1000)
				.withParams(parameters)
				.withTask(task.new Task()).withCallbacks(callBacks).build());
	}

	// --------------------------

	@Override
	public UUID getParentalControlLevel(String userId, UICallbackBuilder.UICallback callBacks, Context context) throws GatewayException, EngineException {

		GetParentalControlsLevelTask task = new GetParentalControlsLevelTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetParentalControlsLevelTask.Parameters parameters = task.new Parameters(userId, context);
		// Uses the longer 300000 fuse, like getHelpText and truncateCache.
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(5 * 60 * 1000)
				.withParams(parameters)
				.withTask(task.new Task()).withCallbacks(callBacks).build());
	}

	// --------------------------
}
