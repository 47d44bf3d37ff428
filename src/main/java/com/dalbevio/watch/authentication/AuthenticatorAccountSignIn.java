/*
 * Collects an e-mail and password, checks them locally, and sends a login, credential-confirmation
 * or password-reset request through the gateway proxy, with one shared UI callback for all three.
 * The callback reads mTask to choose which progress dialog to show and dismiss, and on success it
 * branches by task. A confirmation returns RESULT_OK at once. A login adds a device account,
 * stores the user id, then clears and refetches remote settings, then the territory, then user
 * license presentations, and only after that returns RESULT_OK with the username. If the fetched
 * territory differs from the stored one, a dialog forces a region change that wipes cached
 * preference data before the license fetch. Failures go to error dialogs through handleError or
 * extendAuthLoginConfirmTaskFailed.
 */
package com.dalbevio.watch.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.app.HtcProgressDialog;
import com.htc.util.skin.HtcSkinUtil;
import com.htc.widget.ActionBarText;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcCheckBox;
import com.htc.widget.HtcCompoundButton;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettings;
import com.dalbevio.engine.interfaces.datatypes.ITerritory;
import com.dalbevio.engine.utils.Constants.ServiceCallType;
import com.dalbevio.engine.utils.Constants.TaskResult;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.UICallbackBuilder.OnPostExecuteCallbackEvent;
import com.dalbevio.gateway.UICallbackBuilder.OnPreExecuteCallbackEvent;
import com.dalbevio.gateway.UICallbackBuilder.UICallback;
import com.dalbevio.gateway.configuration.AccountPreferenceUtils;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.watch.R;
import com.dalbevio.watch.model.MediaStoreFgmHelper;
import com.dalbevio.watch.model.WatchApp;
import com.dalbevio.watch.utilities.CommonUtils;

import java.util.ArrayList;

/**
 * Screen which lets the user sign in to an account.
 */
public class AuthenticatorAccountSignIn extends MediaStoreFgmHelper {

	/**
	 * Dialog ids built by this screen's onCreateDialog; any id it does not match, such as 4, 2, 3
	 * or 28, goes to the superclass.
	 */
	private static final int DIALOG_UI_ACTIVITY_AUTHENTICATING = 38;
	private static final int DIALOG_FORGOTPASSWORD = 39;
	
	/**
	 * Suggestion source for the username field, filled from the account history list when the view
	 * is built.
	 */
	private ArrayAdapter<String> adapter;

	private View mRoot = null;	
	/**
	 * Read from the caller's arguments. When true, the sign-in button calls goConfirm instead of
	 * goLogin; together with getAuthTokenScreen it also locks the username field.
	 */
	private boolean confirmationScreen = false;
	private boolean getAuthTokenScreen = false;

	/**
	 * The request now in flight. Each go* method sets it before calling the proxy so that the
	 * pre-execute event already sees it. The post-execute event and handleError clear it to null,
	 * and extendFetchTerritoryTaskComplete sets GET_ULP before the license fetch.
	 */
	private CurrentTask mTask = null;
	/**
	 * Holds the widget references that initLoginIncludeLayout fills in. It is created with the
	 * fragment so the listeners always have a non-null holder.
	 */
	private ViewHelper mViewHelper = new ViewHelper();
	private AccountManager mAccountManager = null;	
	
    /**
     * One callback instance is passed to confirm, login and emailPwdToken, so every branch below
     * must use mTask or the service call type to tell the requests apart.
     */
    final UICallback localUiCallback = new UICallbackBuilder()
    	.withOnPreExecuteCallbackEvent( new OnPreExecuteCallbackEvent() {
    		@Override
    		public void dispatch(ServiceCallType arg0) {
    			// The callback can arrive after the fragment has left its activity. Showing
    			// dialogs or calling getString there would fail, so both events do nothing unless
    			// the fragment is still attached.
    			if ((getActivity() != null) && (isAttached())) {
	    			// Login gets its own authenticating progress dialog. Confirm and
	    			// forgot-password share dialog 4, reset to its default loading text first.
	    			if(mTask == CurrentTask.AUTHENTICATING)
	    			{
	                    showMyDialog(DIALOG_UI_ACTIVITY_AUTHENTICATING);
	    			}
	    			else
	    			{
						setDefaultLoadingDialogText();
		    			showMyDialog(4);				
	    			}
    			}
    		}
    	})
    	.withOnPostExecuteCallbackEvent( new OnPostExecuteCallbackEvent() {
    		@Override
    		public void dispatch(ITaskResultSummary result) {
    			if ((getActivity() != null) && (isAttached())) {		
	    			// Dismisses the same dialog the pre-execute event showed for this mTask, since
	    			// mTask does not change between the two events.
	    			if(mTask == CurrentTask.AUTHENTICATING)
	    			{
	                    dismissMyDialog(DIALOG_UI_ACTIVITY_AUTHENTICATING);
	    			}
	    			else
	    			{
	    				dismissMyDialog(4);
	    			}
	
	    			// A null result skips every branch that tests the result and ends in
	    			// extendAuthLoginConfirmTaskFailed.
	    			if(result != null && result.getTaskResult() == TaskResult.NO_ERROR)
	    			{
	    				String userName = "";
	    				String passwd = "";
	    				userName = mViewHelper.userNameEditText.getText().toString();
	    				passwd = mViewHelper.passwordEditText.getText().toString();
	    				// The branch is picked by mTask or by the result's service call type,
	    				// tested in the order confirm, login, reset. For example, mTask
	    				// AUTHENTICATING with type AUTH_LOGIN_ACCOUNT fails the first test and
	    				// takes the login branch.
	    				if((mTask == CurrentTask.CONFIRM) || (result.getServiceCallType() == ServiceCallType.AUTH_CONFIRM_ACCOUNT))
	    				{
	    					AccountPreferenceUtils.setLastAccessed(mContext);
	                        dismissMyDialog(4);    

	                        Intent resultIntent = new Intent();
	                        // False here, while setActvityResult puts true once the territory
	                        // chain has finished. This lets the caller tell a plain confirmation
	                        // from a full sign-in.
	                        resultIntent.putExtra("HTTP_TERRITORY_PARAM", false);
	                        resultIntent.putExtra("KEY_USER_NAME", userName);
	                        if (getActivity()!=null) {
		                        getActivity().setResult(Activity.RESULT_OK, resultIntent);
		                        Log.e("TEST", "confirm.finish");
		                        getActivity().finish();
	                        } else {
	                        	com.dalbevio.sdjcore.Log.w(this, "getActivity() is NULL");
	                        }
	    				} 
	    				else if ((mTask == CurrentTask.AUTHENTICATING) || (result.getServiceCallType() == ServiceCallType.AUTH_LOGIN_ACCOUNT))
	    				{
	    					Log.d("Watch4Point0", "userName=" + MiscUtils.debugFlagMsgFilter(userName));
	    					Log.d("Watch4Point0", "AccountPreferenceUtils.getUserId(mContext)= "+ MiscUtils.debugFlagMsgFilter(AccountPreferenceUtils.getUserId(mContext)));
	    					
	    			        // Create the account on the device
	    			        final Account account = new Account(userName, "com.dalbevio.watch.auth");
	    		            // The account type string must match the authenticator's declared
	    		            // type, or AccountManager rejects the call. The boolean it returns
	    		            // (false when the account already exists) is not checked, so a repeat
	    		            // sign-in still goes on to the territory check.
	    		            mAccountManager.addAccountExplicitly(account, "xxx", null);
	
	    		            AccountPreferenceUtils.setLastAccessed(mContext);
	    		    		// The user id is stored when the username is non-empty, or when
	    		    		// isVerifyUserIDAvailable() returns false.
	    		    		if(!userName.isEmpty() || !isVerifyUserIDAvailable())
	    		    		{
	    		    			AccountPreferenceUtils.setUserId(mContext, userName);
	    		    		}

	    		    		// Dialog 4 is shown again and stays up through the settings and
	    		    		// territory fetches. It is dismissed later in
	    		    		// extendFetchTerritoryTaskComplete,
	    		    		// extendGetUserLicensePresentationsTaskComplete or handleError.
	    		    		showMyDialog(4);
	    		    		goForceTerritoryChecking();	    		    		
	    				}
	    				else if(mTask == CurrentTask.FORGOTPASSWORD || (result.getServiceCallType() == ServiceCallType.AUTH_RESET_PASSWORD))
	    				{
	    					Toast.makeText(mContext, getString(R.string.auth_forgotpassword_toast), Toast.LENGTH_LONG).show();
	    				}
	    			}
	    			else if(result != null && result.getTaskResult() == TaskResult.TASK_TIMEOUT)
	    			{
	    				// A timeout shows error dialog 2 with the socket-timeout text. A cancelled
	    				// task below shows the same dialog with its default text.
	    				customizeErrorDialogText((String) getText(R.string.eng_e_SocketTimeout_ConnectionTimeout));				
	    				showMyDialog(2);
	    			}
	    			else if(result != null && result.getTaskResult() == TaskResult.TASK_CANCELLED)
	    			{
						setDefaultErrorDialogText();
						showMyDialog(2);
	    			}
	    			else if(result != null && result.getTaskResult() == TaskResult.SYSTEM_ERROR)
	    			{
	    				com.dalbevio.sdjcore.Log.e(this, "Got SYSTEM_ERROR on SignIn");
	    				// handleError dismisses dialog 4 and shows dialog 28. Because mTask is
	    				// AUTHENTICATING or another login-screen task here, it does not return an
	    				// activity result.
	    				handleError(result);
	    			}
	                else if(result != null && result.getTaskResult() == TaskResult.NO_NETWORK_CONNECTION)
	                {
	            		showMyDialog(3);
	                }
	    			else
	    			{
	    				// Reached for GENERAL_ERROR, for any other task result and for a null
	    				// result; only GENERAL_ERROR produces a message there.
	    				extendAuthLoginConfirmTaskFailed(result);
	    			}
	                
	                // Runs after every branch, including a successful login that has just started
	                // the settings chain. From here on mTask stays null until
	                // extendFetchTerritoryTaskComplete sets GET_ULP.
	                mTask = null;
	                mCurrentTaskUUID = null;
    			}
    		}
    	})
    	.build();	
    

	
	/**
	 * GET_ULP is the only value not set by a button. handleError checks for it to decide whether a
	 * failure still ends the screen with a result.
	 */
	private enum CurrentTask {
		AUTHENTICATING,
		FORGOTPASSWORD,
		CONFIRM,    	
    	GET_ULP
	}
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Kept in the inherited orientation field before inflating the layout.
        mOrientation = getResources().getConfiguration().orientation;	
		mRoot = inflater.inflate(R.layout.authenticatoraccountlogin, container, false);			        
		
		initLoginIncludeLayout();

		return mRoot;
    }
    

	private void initLoginIncludeLayout() {
        // Retrieve the caller's arguments
    	Bundle callerBundle = getArguments();
        mAccountManager = AccountManager.get(getActivity());
        confirmationScreen = callerBundle.getBoolean("com.dalbevio.watch.auth.PARAM_CONFIRMUSER", false);
        getAuthTokenScreen = callerBundle.getBoolean("com.dalbevio.watch.auth.PARAM_GET_AUTH_TOKEN", false);


        // set custom style
        int id = HtcSkinUtil.getDrawableResIdentifier(mContext, "common_list_item_background", 34078779);
        View v = mRoot.findViewById(R.id.createScrollViewContainer);
        v.setBackgroundResource(id);

        // Earlier account names become the username autocomplete list.
        ArrayList<String> emailList = getAccountHistoryList(getActivity());
		mViewHelper.userNameEditText = (AutoCompleteTextView) mRoot.findViewById(R.id.login_activity_username);
		
		adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.account_login_suggustion_list_item, R.id.text,
				emailList);
		adapter.setNotifyOnChange(true);			
		mViewHelper.userNameEditText.setAdapter(adapter);
		// A threshold of 1 shows suggestions after the first typed character.
		mViewHelper.userNameEditText.setThreshold(1);

        if(mViewHelper.userNameEditText != null)
        {
            if(callerBundle != null)
            {
                // ACCOUNT_USERNAME takes priority over AccountManager.KEY_ACCOUNT_NAME. If both
                // are absent, setText(null) leaves the field empty.
                if(callerBundle.getString("com.dalbevio.watch.auth.ACCOUNT_USERNAME") != null)
                {
                	mViewHelper.userNameEditText.setText(callerBundle.getString("com.dalbevio.watch.auth.ACCOUNT_USERNAME"));
                }
                else
                	mViewHelper.userNameEditText.setText(callerBundle.getString(AccountManager.KEY_ACCOUNT_NAME));
            }
            // The account is fixed in the confirm and auth-token flows, so the name cannot be
            // edited. For example, with confirmationScreen true the field is disabled and focus
            // moves to the password field below.
            mViewHelper.userNameEditText.setEnabled(!(confirmationScreen || getAuthTokenScreen));
            // The text is prefilled before this watcher is added, so prefilling does not enable
            // the button; only a later edit in either field does.
            mViewHelper.userNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {            
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
                }
                public void afterTextChanged(Editable s) {
                    if(mViewHelper.signInButton != null)
                    {
                        mViewHelper.signInButton.setEnabled(mViewHelper.isUsernameOk() && mViewHelper.isPasswordOk());
                    }    
                }
            });       
        }
        
        mViewHelper.passwordEditText = (EditText) mRoot.findViewById(R.id.login_activity_password);

        if ((mViewHelper.passwordEditText != null)) {
            if((mViewHelper.userNameEditText != null) && (!mViewHelper.userNameEditText.isEnabled()))
            {
                mViewHelper.passwordEditText.requestFocus();
            }
        	// Same rule as the username watcher, so editing either field updates the button.
        	mViewHelper.passwordEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {            
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                public void afterTextChanged(Editable s) {
                    if(mViewHelper.signInButton != null)
                    {
                        mViewHelper.signInButton.setEnabled(mViewHelper.isUsernameOk() && mViewHelper.isPasswordOk());
                    }     
                }
            });
            
        }
        
		mViewHelper.showPasswordCheckBox = (HtcCheckBox) mRoot.findViewById(R.id.auth_showpassword); 
		mViewHelper.showPasswordCheckBox.setClickable(true);
        if(mViewHelper.showPasswordCheckBox != null)
		{
			// Visibility is switched by swapping the input type. Both variants keep
			// TYPE_CLASS_TEXT so the field stays a single-line text input.
			mViewHelper.showPasswordCheckBox.setOnCheckedChangeListener(new HtcCompoundButton.OnCheckedChangeListener() {

				
				@Override
				public void onCheckedChanged(HtcCompoundButton buttonView,
						boolean isChecked) {
                    if ((mViewHelper != null) && (mViewHelper.passwordEditText != null)) {
                        if (isChecked) {
                            mViewHelper.passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                                    InputType.TYPE_CLASS_TEXT);
                        }
                        else
                        {	
                            mViewHelper.passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        }	
					}
					
				}
			});
        }    
        

		mViewHelper.signInButton = (Button) mRoot.findViewById(R.id.auth_button_login);
		if(mViewHelper.signInButton != null)
		{	
			// Starts disabled; only the two text watchers enable it.
			mViewHelper.signInButton.setEnabled(false);
			// The click handler checks both fields again before sending anything. Confirmation
			// skips the network check, while login shows the no-network dialog and stops when no
			// connection is reported.
			mViewHelper.signInButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
		            // verify e-mail first
		            if (!mViewHelper.isUsernameOk()) {
		                showApropriateDialog(TaskResult.GENERAL_ERROR, getString(R.string.e_invalid_email), false, null);
		                return;
		            }
	
		            // verify password length
		            if (!mViewHelper.isPasswordOk()) {
		                showApropriateDialog(TaskResult.GENERAL_ERROR, getString(R.string.e_short_password), false, null);
		                return;
		            }	        	
		            
		            if(confirmationScreen)
		            {
		            	goConfirm();
		            }
		        	else
		        	{	            
			            if(!CommonUtils.isNetworkAvailable(mContext))
			            {
			        		showApropriateDialog(TaskResult.NO_NETWORK_CONNECTION, false, null);
			        		return;
			            }
			            goLogin();
		        	}		            
				}
			});	
		}
            
		mViewHelper.forgotPasswordButton = (Button) mRoot.findViewById(R.id.auth_button_help);
        if (mViewHelper.forgotPasswordButton != null) {
            // Only the username is needed to reset a password. The request is not sent here but
            // from the OK button of DIALOG_FORGOTPASSWORD.
            mViewHelper.forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // verify e-mail first
                    if (!mViewHelper.isUsernameOk()) {
                        showApropriateDialog(TaskResult.GENERAL_ERROR, getString(R.string.e_invalid_email), false, null);
                        return;
                    }
                    
                    showMyDialog(DIALOG_FORGOTPASSWORD);
                }
            });
        }  
	}
	
    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        // The back-up button finishes the activity without calling setResult, so the caller gets
        // Android's default RESULT_CANCELED.
        if(m_AbContainer != null)
        {
            m_AbContainer.setBackUpEnabled(true);
            m_AbContainer.setBackUpOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
		            Log.e("TEST", "setupActionBar.finish");
					mActivity.finish();
				}
            	
            });

            ActionBarText actionBartxt = new ActionBarText(mContext);
            if(actionBartxt != null)
            {
                actionBartxt.setPrimaryText(R.string.auth_login_title);
                m_AbContainer.addLeftView(actionBartxt);
            }                    
        }   
    }  	
	
    protected void goConfirm()
    {
    	try
    	{       		
    		// Set before the proxy call so the pre-execute event shows dialog 4 rather than the
    		// authenticating dialog. If the proxy is null, nothing is sent and mTask stays
    		// CONFIRM.
    		mTask = CurrentTask.CONFIRM;
            String userName = "";
            String passwd = "";
            userName = mViewHelper.userNameEditText.getText().toString();
            passwd = mViewHelper.passwordEditText.getText().toString();
            if(getGatewayProxy() != null)
            {	
            	// The returned id is kept in the inherited mCurrentTaskUUID, which the
            	// post-execute event clears.
            	mCurrentTaskUUID = getGatewayProxy().confirm(userName, passwd, localUiCallback, mContext);
            }            
		} catch (LoginRequiredException e) {
			// Exceptions from the call are only printed. No dialog is shown and mTask keeps its
			// new value.
			e.printStackTrace();
		} catch (CredentialConfirmationException e) {
			e.printStackTrace();
		} catch (GatewayException e) {
			e.printStackTrace();
		} catch (EngineException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}      		
    }
    
    protected void goLogin()
    {
    	try
    	{    
    		// AUTHENTICATING makes both callback events use DIALOG_UI_ACTIVITY_AUTHENTICATING and,
    		// on success, the account-creation branch.
    		mTask = CurrentTask.AUTHENTICATING;	            
            String userName = "";
            String passwd = "";
            userName = mViewHelper.userNameEditText.getText().toString();
            passwd = mViewHelper.passwordEditText.getText().toString();
            if(getGatewayProxy() != null)
            {	
            	mCurrentTaskUUID = getGatewayProxy().login(userName, passwd, localUiCallback, mContext);
            }            
		} catch (LoginRequiredException e) {
			e.printStackTrace();
		} catch (CredentialConfirmationException e) {
			e.printStackTrace();
		} catch (GatewayException e) {
			e.printStackTrace();
		} catch (EngineException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}    		
    }
    
	protected void goForgotPassword()
	{
		try {
			// Only the username goes to emailPwdToken. A successful result shows the
			// forgot-password toast in the post-execute event.
			mTask = CurrentTask.FORGOTPASSWORD;
	        String userName = "";
	        userName = mViewHelper.userNameEditText.getText().toString();
	        if(getGatewayProxy() != null)
	        {	
            	mCurrentTaskUUID = getGatewayProxy().emailPwdToken(userName, localUiCallback, mContext);
	        }			
		} catch (EngineNotInitializedException e) {
			e.printStackTrace();
		} catch (EngineException e) {
			e.printStackTrace();
		} catch (GatewayException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}    		
	}

	@Override
	protected void extendAuthLoginConfirmTaskFailed(ITaskResultSummary result) {// process errors
		// Dialog 4 is dismissed for every result. Only GENERAL_ERROR then sets an error message,
		// and any other result leaves no dialog open from here.
		dismissMyDialog(4);  
		
		if(result != null && result.getTaskResult() == TaskResult.GENERAL_ERROR)
		{
			if(result.getContent() != null)
			{
                String errMsg = null;
                try {
                	// The result content, taken as a string, is mapped to a user message. The
                	// finally block sets the dialog even if the lookup throws, and the exception
                	// then still propagates to the caller.
                	errMsg =  AuthenticationProviderResponse.getInstance(mContext).getErrorMsg((String)result.getContent());
                } 
                finally {
                    if (errMsg != null) {
                        customizeErrorDialog(errMsg);
                    } else {
                    	customizeErrorDialog(getDefaultErrorDialogText());
                    }
                }
			}
			else
			{
				customizeErrorDialog(getDefaultErrorDialogText());
			}			
		}
	}

	// go Application Settings start
	private ITerritory curTerritory = null;	
	/**
	 * Territory returned by the latest fetch. It is read by dialog 27 for its text and stored by
	 * forceChangeRegion.
	 */
	private ITerritory newTerritory = null;
	/**
	 * Saves the current territory, then clears the stored settings and territory so that
	 * isAppRemoteSettingAvailable and isTerritoryDataAvailable both return false. This makes the
	 * chain refetch both instead of reusing cached values.
	 */
	private void goForceTerritoryChecking() {        
        curTerritory = PreferenceUtils.getTerritory(mContext);
		PreferenceUtils.setRemoteSettings(mContext, null);
		PreferenceUtils.setTerritory(mContext, null);
		fetchAppSettings();		
	}

	@Override
	protected void extendApplicationRemoteSettingsTaskComplete(ITaskResultSummary result) {
		// Success with an IApplicationRemoteSettings payload moves straight to the territory
		// fetch. Any other outcome is settled by divergencePoint from what is stored.
		if ((result.getTaskResult() == TaskResult.NO_ERROR)	&& (result.getContent() instanceof IApplicationRemoteSettings)) 
		{
			showMyDialog(4);
			fetchTerritory();
		} else {			
			divergencePoint();
		}
	}

	@Override
	public boolean isAppRemoteSettingAvailable() {
		IApplicationRemoteSettings remoteSettings = PreferenceUtils.getRemoteSettings(mContext);

		return (remoteSettings != null);
	}

	@Override
	public boolean isTerritoryDataAvailable() {
		ITerritory territory = PreferenceUtils.getTerritory(mContext);

		return (territory != null);
	}
	
	/**
	 * Picks the next step from stored state: fetch settings again if they are missing or need
	 * updating, otherwise fetch the territory if it is missing, otherwise end with RESULT_OK.
	 */
	private void divergencePoint() {
		if (!isAppRemoteSettingAvailable() || needAppRemoteSettingUpdate()) {
			fetchAppSettings();
		} else {
			if (!isTerritoryDataAvailable()) {
				showMyDialog(4);
				fetchTerritory();
			} else {
				setActvityResult();
			}
		}
	}	
	// go Application Settings end	
	
	// go Territory Checking start		
	@Override
	protected void extendFetchTerritoryTaskComplete(ITaskResultSummary result) {	
		// FINISH_SELF finishes the activity, sends the task to the back and ends the app's
		// process.
		if (result.getTaskResult() == TaskResult.FINISH_SELF) {
            Log.e("TEST", "fetch territory.finish");
			getActivity().finish();

			getActivity().moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			newTerritory = ((ITerritory) result.getContent());

			// A null territory takes the else branch below, which also ends the process.
			if (newTerritory != null) {
					
					// A fetched territory unequal to the one saved by goForceTerritoryChecking
					// opens dialog 27 and returns with dialog 4 still up. When nothing was saved
					// before, as on a first sign-in, no prompt appears.
					if (newTerritory != null && curTerritory != null && !curTerritory.equals(newTerritory)) {
						showMyDialog(27);
						return;
					} 

					customizeLoadingDialog(getString(R.string.loading_licenses_info));

					// go fetch the user license presentations
					mTask = CurrentTask.GET_ULP;
                    fetchUserLicensePresentations(false);
                    return;
			} else {
                Log.e("TEST", "null territory.finish");
				getActivity().finish();

				getActivity().moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		dismissMyDialog(4);
	}	
	// go Territory Checking end
	
	private void setActvityResult(){
		com.dalbevio.sdjcore.Log.i(this, "setActvityResult()");
		// Ends a successful chain. Unlike the confirm branch, HTTP_TERRITORY_PARAM is true, and
		// the username is read from the field again at this point.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("HTTP_TERRITORY_PARAM", true);
		resultIntent.putExtra("KEY_USER_NAME", mViewHelper.userNameEditText.getText().toString());
		
		if (getActivity()!=null) {
			getActivity().setResult(Activity.RESULT_OK, resultIntent);
            Log.e("TEST", "setActvityResult.finish");
			getActivity().finish();
		} else {
			com.dalbevio.sdjcore.Log.w(this, "getActivity() is NULL");
		}		
	}	
	
	/**
	 * Set only by forceChangeRegion. extendGetUserLicensePresentationsTaskComplete reads it to
	 * close the app's activities instead of returning a result.
	 */
	private boolean bChangeTerritory=false;

	/**
	 * Dispatches by comparing the button's visible label with string resources, so a label
	 * matching neither does nothing. Cancel hides the soft keyboard first. Login here checks both
	 * fields but skips the network check and confirmation mode.
	 */
	View.OnClickListener footerButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String buttonText = ((Button) v).getText().toString();
			if (getString(R.string.card_btn_cancel).equals(buttonText)) {
				InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				FrameLayout fl = (FrameLayout) mRoot.findViewById(R.id.editing_window_content);
				mgr.hideSoftInputFromWindow(fl.getWindowToken(), 0);
				Log.e("TEST", "footerButton(Cancel).finish");
				getActivity().finish();
			} else if (getString(R.string.auth_button_login).equals(buttonText)) {
				if (!mViewHelper.isUsernameOk()) {
					showApropriateDialog(TaskResult.GENERAL_ERROR, getString(R.string.e_invalid_email), false, null);
				} else if (!mViewHelper.isPasswordOk()) {
					showApropriateDialog(TaskResult.GENERAL_ERROR, getString(R.string.e_short_password), false, null);
				} else {
					goLogin();
				}
			}
		}
	};

	@Override
	protected void extendGetUserLicensePresentationsTaskComplete(
			ITaskResultSummary result) {
		// This is where dialog 4 is dismissed after the license fetch, whichever path started that
		// fetch.
		dismissMyDialog(4);    
		Bundle callerBundle = getArguments();
		if (callerBundle != null) {
	        boolean bFromAccMgr = callerBundle.getBoolean("com.dalbevio.watch.auth.PARAM_FROM_ACCMGR", false);

	        // After a forced region change, unless the account manager opened this screen, every
	        // activity is closed instead of returning a result. For example, with
	        // PARAM_FROM_ACCMGR true, setActvityResult still runs.
	        if( (!bFromAccMgr) && (bChangeTerritory) )
	        {
	        	WatchApp.closeActivitiesWhenChangedTerritory(getActivity());
	        	return;
	        }
		}
        setActvityResult();    			
	}

	@Override
	protected void extendTasksSystemError(ITaskResultSummary task) {
		com.dalbevio.sdjcore.Log.e(this, "Got SocketException");
		handleError(task);
	}

	@Override
	protected void extendTasksTimeoutError(ITaskResultSummary task) {
		com.dalbevio.sdjcore.Log.e(this, "Got TasksTimeoutError");
		handleError(task);
	}

	@Override
	protected void extendTasksCancelledError(ITaskResultSummary task) {
		com.dalbevio.sdjcore.Log.e(this, "Got TasksCancelledError");
		handleError(task);
	}

	@Override
	protected void extendTasksFailedViaUnknownError(ITaskResultSummary task) {
		com.dalbevio.sdjcore.Log.e(this, "Got TasksFailedViaUnknownError");
		handleError(task);
	}

    /**
     * Shared by the post-execute SYSTEM_ERROR branch and the four extendTasks* overrides, so each
     * failure ends with dialog 28.
     */
    private void handleError(ITaskResultSummary task)
    {
        dismissMyDialog(4);    
        showMyDialog(28);
        // A license fetch failure still ends the screen with RESULT_OK, because the login and
        // territory steps have already succeeded.
        if (mTask == CurrentTask.GET_ULP) {
            setActvityResult();
        }
       mTask = null;
   }
      
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        	
        switch (id) {
        // The message inserts the new territory's name twice. The dialog cannot be cancelled, so
        // OK and every key the listener handles all lead to forceChangeRegion.
        case 27:
            dialog = new HtcAlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.territory_deleted))
                    .setMessage(Html.fromHtml(getString(R.string.change_territory_desc,
                            newTerritory.getName(), newTerritory.getName())))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            forceChangeRegion();
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            final int action = event.getAction();
                			boolean finished = false;
                        	// Only the listed key codes, and only for the two action values
                        	// tested, are consumed. Any other key returns false and keeps its
                        	// usual handling.
                        	if ((action == KeyEvent.ACTION_DOWN)
                        			|| (action == 128)) {
                        		switch (keyCode) {
                        		case KeyEvent.KEYCODE_HOME:
                        		case KeyEvent.KEYCODE_MENU:
                        		case KeyEvent.KEYCODE_BACK:
                        		case KeyEvent.KEYCODE_SEARCH:
                        		case 128:
                        			finished=true;
                        			forceChangeRegion();
                        			break;
                        		}
                        	}
                            return finished;
                        }
                    })
                    .create();

            break;
        // Not cancelable, so it closes only through dismissMyDialog in the post-execute event. The
        // cancel listener only logs.
        case DIALOG_UI_ACTIVITY_AUTHENTICATING:
            HtcProgressDialog progressDialog;
            progressDialog = new HtcProgressDialog(getActivity());
            progressDialog.setMessage(getText(R.string.ui_activity_authenticating));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            	@Override
                public void onCancel(DialogInterface dialog) {                              
            		com.dalbevio.sdjcore.Log.i(this, "dialog cancel has been invoked");                      
                }
            });
            dialog = progressDialog;
        	break;
        case DIALOG_FORGOTPASSWORD:
            TextView passwordMessageView = new TextView(getActivity());
            passwordMessageView.setText(R.string.auth_forgotpassword_dialog);
            HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(
            		getActivity());
            builder.setTitle(getString(R.string.auth_forgotpassword))
                    .setMessage(R.string.auth_forgotpassword_dialog)
                    .setPositiveButton(getString(android.R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                            @Override
                                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                            	// The dialog is dismissed before the request so the
                                            	// pre-execute event can show dialog 4 in its place.
                                            	dismissMyDialog(DIALOG_FORGOTPASSWORD);
                                                goForgotPassword();
                                            }
                                    })
                    .setNeutralButton(getString(android.R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                            @Override
                                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                            	dismissMyDialog(DIALOG_FORGOTPASSWORD);
                                            }
                                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            final int action = event.getAction();
                			boolean finished = false;
                        	if ((action == KeyEvent.ACTION_DOWN)
                        			|| (action == 128)) {
                        		switch (keyCode) {
                        		// Unlike dialog 27, these keys do not send the request; they
                        		// finish the whole activity.
                        		case KeyEvent.KEYCODE_MENU:
                        		case KeyEvent.KEYCODE_BACK:
                        		case KeyEvent.KEYCODE_SEARCH:
                        		case 128:
                        			finished=true;
                                    Log.e("TEST", "forgot password.finish");
                        			getActivity().finish();
                        			break;
                        		}
                        	}
                            return finished;
                        }
                    });
            dialog=builder.create();

            break;
    	default:
    		// Shared ids such as 4, 2, 3 and 28 are built by the superclass.
    		dialog=super.onCreateDialog(id);
    		break;        	
        }
        return dialog;
	}


	@Override
	protected void extendCancelSetNetWork() {
	}

    /**
     * Dismisses dialog 27, clears the EULA, catalog date and database file, and last license
     * update time, then saves the new territory. The license fetch started here completes in
     * extendGetUserLicensePresentationsTaskComplete, where bChangeTerritory is true. mTask is not
     * set to GET_ULP on this path, so handleError returns no result if that fetch fails.
     */
    private void forceChangeRegion(){
        dismissMyDialog(27);
        PreferenceUtils.setEula(mContext, null);
        PreferenceUtils.setCatalogDate(mContext, 0);
        PreferenceUtils.setCatalogDbFile(mContext, null);
        PreferenceUtils.setLastLicenseUpdateTime(mContext, 0);
        PreferenceUtils.setTerritory(mContext, newTerritory);

        bChangeTerritory = true;
        customizeLoadingDialog(getString(R.string.loading_licenses_info));
        fetchUserLicensePresentations(false);    	
    }

     
	
   /**
    * Groups the screen's widgets with the two checks that gate the sign-in button and both click
    * handlers. Both checks read their field directly, so they may be called only after
    * initLoginIncludeLayout has assigned the fields.
    */
   class ViewHelper {
        public AutoCompleteTextView userNameEditText = null;
        public EditText passwordEditText = null;
        public Button signInButton = null;
        public Button forgotPasswordButton = null;
        public HtcCheckBox showPasswordCheckBox = null;
        public HtcCheckBox enableSSLCheckBox = null;

        /**
         * Checks whether the username is a valid e-mail address.
         *
         * @return <code>true</code> if the username is a valid e-mail address
         */
        public boolean isUsernameOk() {      
            // Validity is decided entirely by MiscUtils.isEmailValid on the field's current text.
            return MiscUtils.isEmailValid(userNameEditText.getText().toString());
        }

        /**
         * Checks whether the entered password is long enough.
         *
         * @return <code>true</code> if the password has more than five characters
         */
        public boolean isPasswordOk() {

            // Password must be longer than five characters.
            return passwordEditText.getText().length() > 5;
        }
    }

}
