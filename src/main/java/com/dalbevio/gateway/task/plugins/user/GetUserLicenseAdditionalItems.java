/*
 * Wraps the user-licence additional-items service call as a synchronous gateway task built from an
 * outer-class instance. taskExecute takes the user ID, an array of item numbers, a cache-only flag
 * and a data pager from Parameters. It passes them to the USER_LICENSE provider found through
 * ProviderManager and returns the provider's summary directly. This call passes neither the
 * Android context nor the task callback to the provider, even though Parameters still takes a
 * context.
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
 * GetUserLicenceAdditionalItems API call wraper
 */
public class GetUserLicenseAdditionalItems extends BaseTask
{
   private TaskBehaviourType    synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
   private TaskType             synchronousTaskType          = TaskType.SYNCHRONOUS_TASK;
   /**
    * Becomes the default task ID, so all Tasks made with the no-argument constructor share this
    * qualified class name.
    */
   private String               synchronousTaskID            = GetUserLicenseAdditionalItems.class.getName();

   public class Task extends BaseTask.Task
   {    
      public Task() 
      {
         // Registers GET_USER_LICENSE_ADDITIONAL_ITEMS with synchronous behaviour, using fields of
         // the enclosing instance.
         super (synchronousTaskType, Constants.ServiceCallType.GET_USER_LICENSE_ADDITIONAL_ITEMS, synchronousTaskBehaviourType, synchronousTaskID);
      }
      
      /**
       * Identical registration, except that the caller-chosen ID replaces the class-name default.
       */
      public Task(String id) {
         super (synchronousTaskType, Constants.ServiceCallType.GET_USER_LICENSE_ADDITIONAL_ITEMS, synchronousTaskBehaviourType, id);
      }
         
      /**
       * InterruptedException is absent from this throws list, so the provider method called here
       * cannot declare it either, or this would not compile.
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
         // The cast requires this class's Parameters; passing any other Params subtype throws
         // ClassCastException.
         Parameters pars = (Parameters)params;
         new TaskResultSummary();
         
         // Forwards user ID, item array, cache flag and pager in that order; the result is the
         // provider's summary unmodified, and lookup and call exceptions propagate.
         return ((IUserDataProvider)ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE)).getUserLicensesAdditionalItems(
                                                         pars.getuserId(), pars.getItemList(),  pars.getCacheOnly(), pars.getDataPager());
      }
   
   }
   
   public class Parameters extends BaseTask.Params
   {
      private String        mUserId;
      private boolean       mCacheOnly;
      private IDataPager    mDataPager;
      /**
       * The array is stored and returned as the same reference, so changes the caller makes to it
       * after construction are visible when taskExecute runs.
       */
      private int[]         mItemList;
      
      /**
       * The context goes to BaseTask.Params, and the other arguments are stored as given, with no
       * null or empty checks on the item array.
       */
      public Parameters( String userId, int[] itemList, boolean cacheOnly, IDataPager dp, Context context)
      {
         super (context) ;
         mUserId = userId;
         mItemList = itemList;
         mCacheOnly = cacheOnly;
         mDataPager = dp;
      }
      
      public int[] getItemList() 
      {
         return this.mItemList;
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
         // Only the user ID appears, for example "u3" gives "[u3]"; the explicit toString() call
         // throws NullPointerException if the user ID is null.
         return "["+mUserId.toString()+"]";
      }
   }

}
