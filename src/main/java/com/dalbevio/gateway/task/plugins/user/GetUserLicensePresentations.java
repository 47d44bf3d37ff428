/*
 * Wraps the user-licence presentations service call as a synchronous gateway task with two input
 * modes. Parameters built from a context alone fill a two-entry preload directory list from
 * configuration. Parameters built from a user ID leave that list null. taskExecute picks the
 * provider overload from that null check, passing either the directory list or the user ID, cache
 * flag and pager, and returns the provider's summary as it is.
 */
package com.dalbevio.gateway.task.plugins.user;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IUserDataProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.task.plugins.BaseTask;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/** 
 * GetUserLicensePresentations API call wraper
 */
public class GetUserLicensePresentations extends BaseTask
{
   private TaskBehaviourType    synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
   private TaskType             synchronousTaskType          = TaskType.SYNCHRONOUS_TASK;
   /**
    * Default ID shared by all Tasks made with the no-argument constructor.
    */
   private String               synchronousTaskID            = GetUserLicensePresentations.class.getName();

   public class Task extends BaseTask.Task 
   {
      public Task() 
      {
         // Registers GET_USER_LICENSE_PRESENTATIONS as a synchronous task, using the enclosing
         // instance's fields.
         super (synchronousTaskType, Constants.ServiceCallType.GET_USER_LICENSE_PRESENTATIONS, synchronousTaskBehaviourType, synchronousTaskID);
      }
      
      public Task(String id) {
         super (synchronousTaskType, Constants.ServiceCallType.GET_USER_LICENSE_PRESENTATIONS, synchronousTaskBehaviourType, id);
      }
      
      @Override
      public ITaskResultSummary taskExecute(BaseTask.Params params) throws HttpResponseException, ClientProtocolException, IOException, SAXException, 
                                                                           ResponseValidatorException, MissingResourceException, IllegalArgumentException, 
                                                                           GatewayException, EngineException, InterruptedException
      {
         
         // Verbose log entries mark the start and the branch taken, so a trace shows whether the
         // preload or the per-user path ran.
         Log.v(this, "GetUserLicensePresentationsTask: taskExecute begin");

         Parameters pars = (Parameters)params;
         ITaskResultSummary taskResultSummary = new TaskResultSummary();
         
         // Only the Parameters(Context) constructor sets the directory list, so a non-null list
         // means the preload mode. An empty list would still take this branch.
         if(pars.getPreloadDirsList()!=null) {
            Log.v(this, "GetUserLicensePresentationsTask: calling getULPsForPreloads ");
            // The preload overload receives the directory list, context and inherited
            // mTaskCallback; user ID, cache flag and pager are not used on this path.
            taskResultSummary = ((IUserDataProvider)ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE)).getUserLicensePresentations(
                                                                     pars.getPreloadDirsList(), pars.getContext(), mTaskCallback);
         }else {
            Log.v(this, "GetUserLicensePresentationsTask: calling getULPs ");
            // Per-user path: the user ID, cache flag, pager, context and callback go to the
            // provider, and lookup and call exceptions propagate as declared.
            taskResultSummary = ((IUserDataProvider)ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE)).getUserLicensePresentations(
                                        pars.getuserId(), pars.getCacheOnly(), pars.getDataPager(), pars.getContext(), mTaskCallback);
         }
         
         return taskResultSummary;
         
      }
   
   }
   
   public class Parameters extends BaseTask.Params
   {
      private String        mUserId;
      private boolean       mCacheOnly;
      private IDataPager    mDataPager;
      private List<String>  mPreloadDirsList;
      
      /**
       * This constructor leaves mPreloadDirsList null, which steers taskExecute to the per-user
       * branch.
       */
      public Parameters( String userId, boolean cacheOnly, IDataPager dp, Context context )
      {
         super( context );
         mUserId = userId;
         mCacheOnly = cacheOnly;
         mDataPager = dp;
      }
      
      /**
       * Builds the preload-mode inputs. The user ID stays null, the cache flag false and the pager
       * null, and only the directory list is filled.
       */
      public Parameters(Context context) 
      {
         super( context );
         List<String> l = new ArrayList<String>();
         l.clear();
         // The movies directory setting is added first and the trailers directory second, so the
         // list always has exactly these two entries in this order.
         l.add(Configuration.getConfiguration(context).getSettingValue("KEY_PRELOADED_MOVIES_DIR"));
         l.add(Configuration.getConfiguration(context).getSettingValue("KEY_PRELOADED_TRAILERS_DIR"));
         mPreloadDirsList = l;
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
      
      public List<String> getPreloadDirsList() 
      {
         return this.mPreloadDirsList;
      }
      
      // override toString() to output parameters
      @Override
      public String toString()
      {
         // String concatenation is used here, so a null user ID prints "[null]" rather than
         // throwing. This is what a preload-mode Parameters shows.
         return "["+mUserId+"]";
      }
   }
}
