/*
 * Wraps the manage-user-licence service call as a synchronous gateway task. The caller supplies a
 * user ID, a numeric licence ID, an IUserLicensesPlugin.UserLicenseAction and a context through
 * the inner Parameters. taskExecute passes these to the USER_LICENSE provider's manageUserLicenses
 * and returns the provider's summary directly, with no task callback passed. Task and Parameters
 * are non-static inner classes, so both are created from an instance of the outer class.
 */
package com.dalbevio.gateway.task.plugins.user;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.plugin.IUserLicensesPlugin;
import com.dalbevio.engine.interfaces.providers.IUserDataProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.ProviderNotFoundException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.task.plugins.BaseTask;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/** 
 * ManageUserLicense API call wraper
 */
public class ManageUserLicense extends BaseTask
{
   private TaskBehaviourType    synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
   private TaskType             synchronousTaskType          = TaskType.SYNCHRONOUS_TASK;
   /**
    * Used as the task ID by the no-argument constructor, so every such Task carries the same
    * qualified class name.
    */
   private String               synchronousTaskID            = ManageUserLicense.class.getName();

   public class Task extends BaseTask.Task
   {      
      public Task() 
      {
         super (synchronousTaskType, Constants.ServiceCallType.MANAGE_USER_LICENSES, synchronousTaskBehaviourType, synchronousTaskID);
      }
      
      /**
       * Registers MANAGE_USER_LICENSES like the no-argument form, but uses the caller-supplied ID.
       */
      public Task(String TID) 
      {
         super (synchronousTaskType, Constants.ServiceCallType.MANAGE_USER_LICENSES, synchronousTaskBehaviourType, TID);
      }
      
      /**
       * This throws list has no InterruptedException, so the provider's manageUserLicenses must
       * not declare it for this to compile.
       */
      @Override
      public ITaskResultSummary taskExecute(BaseTask.Params params) throws HttpResponseException, 
                                                                          EngineNotInitializedException, 
                                                                          VariableNotAssignedException, 
                                                                          NetworkNotConnectedException, 
                                                                          ClientProtocolException, 
                                                                          ProviderNotFoundException, 
                                                                          IOException, 
                                                                          SAXException, 
                                                                          CredentialConfirmationException, 
                                                                          LoginRequiredException, 
                                                                          EngineNotInitializedException, 
                                                                          ProviderNotInitializedException, 
                                                                          CorruptedDataException, 
                                                                          ResponseValidatorException, 
                                                                          TokenNotPresentException, 
                                                                          InvalidTokenException
      {
         // Passing any Params subtype other than this class's Parameters throws ClassCastException
         // here.
         Parameters pars = (Parameters)params;
         new TaskResultSummary();
         
         // The user ID, licence ID, action and context are forwarded in that order, and the
         // inherited mTaskCallback is not passed. Lookup and call exceptions reach the caller
         // unchanged.
         return ((IUserDataProvider)ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE)).manageUserLicenses(pars.getuserId(), pars.getUserLicenceId(),
                                                                     pars.getAction(), pars.getContext());
      }
   
   }
   
   // parameters for the service call 
   public class Parameters extends BaseTask.Params
   {
      private String                         mUserId;
      private int                            mUserLicenceId;
      /**
       * The action is handed to the provider as given, and nothing here checks it for null.
       */
      private IUserLicensesPlugin.UserLicenseAction mAction;
      
      /**
       * Stores the inputs as passed; the licence ID is a plain int, so it cannot be absent and
       * defaults to nothing.
       */
      public Parameters( String userId, int uli, IUserLicensesPlugin.UserLicenseAction a, Context context)
      {
         super(context);
         mUserId = userId;
         mUserLicenceId = uli;
         mAction = a;
         
      }
      
      public IUserLicensesPlugin.UserLicenseAction getAction()
      {
         return mAction;
      }

      public int getUserLicenceId() 
      {
         return mUserLicenceId;
      }

      public String getuserId() 
      {
         return mUserId;
      }
      
      // override toString() to output parameters
      @Override
      public String toString()
      {
         // Lists only the user ID, not the licence ID or action, for example "u9" gives "[u9]". A
         // null user ID makes the explicit toString() call throw NullPointerException.
         return "["+mUserId.toString()+"]";
      }
   }
}
