/*
 * Wraps the user-licences service call as a synchronous gateway task, with the call inputs carried
 * in an inner Parameters object. A caller builds a Task and a Parameters object from an instance
 * of the outer class, because both are non-static inner classes. Task hands the Parameters to
 * taskExecute, which looks up the user-licence provider through ProviderManager. It forwards the
 * user ID, data pager, task callback and context to that provider, then tags the returned summary
 * with the GET_USER_LICENSES call type.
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
 * GetUserLicences API call wraper
 */
public class GetUserLicences extends BaseTask
{
   /**
    * These settings are instance fields of the outer object and the Task constructors read them
    * through the enclosing instance, so a Task can only be created as outerInstance.new Task().
    */
   private TaskBehaviourType    synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
   private TaskType             synchronousTaskType          = TaskType.SYNCHRONOUS_TASK;
   /**
    * The default task ID is the outer class's fully qualified name, so every Task built with the
    * no-argument constructor gets the same ID.
    */
   private String               synchronousTaskID            = GetUserLicences.class.getName();

   public class Task extends BaseTask.Task 
   {    
      public Task() 
      {
         super (synchronousTaskType, Constants.ServiceCallType.GET_USER_LICENSES, synchronousTaskBehaviourType, synchronousTaskID);
      }
      
      /**
       * Keeps the same task type, service call type and behaviour as the no-argument form; only
       * the caller-supplied ID replaces the class-name default.
       */
      public Task(String id) {
         super (synchronousTaskType, Constants.ServiceCallType.GET_USER_LICENSES, synchronousTaskBehaviourType, id);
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
         // The cast assumes the caller passed this class's own Parameters; any other
         // BaseTask.Params subtype throws ClassCastException before the provider is reached.
         Parameters pars = (Parameters)params;
         ITaskResultSummary taskResultSummary = new TaskResultSummary();         
         
         // The provider registered under USER_LICENSE is cast to IUserDataProvider and given the
         // user ID, pager, the inherited mTaskCallback and the context; lookup and call exceptions
         // are not caught and reach the caller as declared.
         taskResultSummary= ((IUserDataProvider)ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE)).getUserLicenses(pars.getuserId(), 
                                                                                 pars.getDataPager(), mTaskCallback, pars.getContext());
         
         // Stamps the provider's summary with the same service call type the constructors
         // register, so the result names the call that produced it.
         taskResultSummary.setServiceCallType(Constants.ServiceCallType.GET_USER_LICENSES);
         
         return taskResultSummary;
      }
   
   }
   
   /**
    * The pager and cache flag are stored by reference as given; the Android context goes to
    * BaseTask.Params, from which taskExecute reads it with getContext().
    */
   public class Parameters extends BaseTask.Params
   {
      
      
      private String        mUserId;
      private boolean       mCacheOnly;
      private IDataPager    mDataPager;
      
      public Parameters( String userId, boolean cacheOnly, IDataPager dp,  Context context )
      {
         super(context);
         mUserId = userId;
         mCacheOnly = cacheOnly;
         mDataPager = dp;
      }
      
      public IDataPager getDataPager() 
      {
         return this.mDataPager;
      }

      public boolean getCacheOnly() 
      {
         return this.mCacheOnly;
      }

      public String getuserId() 
      {
         return this.mUserId;
      }
      
      // override toString() to output parameters
      @Override
      public String toString()
      {
         // Shows only the user ID in brackets, for example user "u42" gives "[u42]". The explicit
         // toString() call needs a non-null user ID, or it throws NullPointerException.
         return "["+mUserId.toString()+"]";
      }
   }

}
