/*
 * Wraps the user-licence compound-keys service call as a synchronous gateway task. A caller
 * creates the inner Task and Parameters from an outer-class instance. taskExecute casts the
 * Parameters, fetches the user-licence provider from ProviderManager and returns that provider's
 * getUserLicensesCompoundKeys summary as it is, without setting a call type on it.
 */
package com.dalbevio.gateway.task.plugins.user;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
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
 * GetUserLicensesCompoundKeys API call wraper
 */
public class GetUserLicencesCompoundKeys extends BaseTask
{
   private TaskBehaviourType    synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
   private TaskType             synchronousTaskType          = TaskType.SYNCHRONOUS_TASK;
   /**
    * Default ID shared by every Task created with the no-argument constructor; it is the outer
    * class's qualified name.
    */
   private String               synchronousTaskID            = GetUserLicencesCompoundKeys.class.getName();

   public class Task extends BaseTask.Task 
   {
      public Task() 
      {
         // Registers GET_USER_LICENSE_COMPOUNDKEYS with synchronous behaviour, read from the
         // enclosing instance's fields.
         super (synchronousTaskType, Constants.ServiceCallType.GET_USER_LICENSE_COMPOUNDKEYS, synchronousTaskBehaviourType, synchronousTaskID);
      }
      
      /**
       * Same registration as the no-argument form, with the caller's ID in place of the class-name
       * default.
       */
      public Task(String id) {
         super (synchronousTaskType, Constants.ServiceCallType.GET_USER_LICENSE_COMPOUNDKEYS, synchronousTaskBehaviourType, id);
      }
      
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
                                                                          InvalidTokenException, 
                                                                          InterruptedException
      {
         // Only this class's Parameters can be passed in; any other Params subtype fails the cast
         // with ClassCastException.
         Parameters pars = (Parameters)params;
         new TaskResultSummary();
         
         // The argument order here puts the context before the inherited mTaskCallback, the
         // reverse of the getUserLicenses call. Provider lookup and call exceptions propagate as
         // declared.
         return ((IUserDataProvider)ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE)).getUserLicensesCompoundKeys(
                                                    pars.getuserId(), pars.getDataPager(), pars.getContext(), mTaskCallback);
      }
   
   }
   
   /**
    * Holds the user ID and pager for one call; the context goes to the BaseTask.Params
    * constructor, and taskExecute reads it back through getContext().
    */
   public class Parameters extends BaseTask.Params
   {
      private String       mUserId;
      private IDataPager   mDataPager;
      
      /**
       * The user ID and pager are kept as passed, with no null checks, and handed to the provider
       * unchanged.
       */
      public Parameters( String userId, IDataPager dp , Context context)
      {
         super(context);
         
         mUserId = userId;
         mDataPager = dp;
      }
      
      public IDataPager getDataPager() 
      {
         return this.mDataPager;
      }

      public String getuserId() 
      {
         return this.mUserId;
      }
      
      // override toString() to output parameters
      @Override
      public String toString()
      {
         // Prints the user ID in brackets, for example "u7" becomes "[u7]"; the explicit
         // toString() call throws NullPointerException if the user ID is null.
         return "["+mUserId.toString()+"]";
      }
   }

}
