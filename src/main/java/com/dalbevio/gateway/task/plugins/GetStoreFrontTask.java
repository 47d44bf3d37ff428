/*
 * Wraps a catalog-group lookup as a synchronous task. A caller builds Parameters (account,
 * optional configuration, context), then creates a Task through an enclosing GetStoreFrontTask
 * instance, since both are inner classes (outer.new Task()). taskExecute casts the params back to
 * Parameters and hands the work to the group-item provider taken from the ProviderManager
 * singleton, returning that provider's summary as the task result.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.providers.IGroupItemsProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;

public class GetStoreFrontTask extends BaseTask {
    //AppEngineTASKSynchronous configuration
    private final static long AUTO_CHECK_INTERVAL = 86400000L;
    /**
     * The three outer fields feed the Task constructors; Task is an inner class, so it reads them
     * from its enclosing GetStoreFrontTask, which is fully initialized before any Task can exist.
     */
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS ;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /**
     * The default task ID is taken from this class, and a Task built with the
     * no-argument constructor uses that ID.
     */
    private String synchronousTaskID = GetStoreFrontTask.class.getName();


    /** PARAMS	 */
    public class Parameters extends Params{
        private String mAccountId = null;
        private IConfiguration mConfig=null;
        /**
         * @param accountid
         * @param config  - can be null
         * @param c
         */
        public Parameters(String accountid , IConfiguration config, Context c){
            super(c);
            this.mAccountId =  accountid;
            this.mConfig = config;
        }
        public IConfiguration getConfig(){
            return mConfig;
        }

        public String getAccountId() {
            return mAccountId;
        }

        @Override
        public String toString() {
            return "["+ mAccountId + "]";
        }
    }

    /**	TASK	 */
    public class Task extends BaseTask.Task{

        public Task(){
            // Registers under the GET_CATALOG_GROUPS_OF_TYPE call type with synchronous type and
            // behaviour; the one-argument form differs only in the task ID.
            super(synchronousTaskType, Constants.ServiceCallType.GET_CATALOG_GROUPS_OF_TYPE, synchronousTaskBehaviourType,synchronousTaskID );
        }
        public Task(String taskID){
            super(synchronousTaskType, Constants.ServiceCallType.GET_CATALOG_GROUPS_OF_TYPE, synchronousTaskBehaviourType,taskID );
        }

        @Override
        public ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException{
            // The cast throws ClassCastException if the engine passes any Params subtype other
            // than this class's Parameters.
            Parameters parameters=(Parameters)params;
            final ITaskResultSummary summary = new TaskResultSummary();
            summary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
            final IGroupItemsProvider groupItemProvider = (IGroupItemsProvider) ProviderManager.getInstance().getProvider(ProviderType.GROUP_ITEM);
            // The group type "movie_group" and the number 1 are fixed literals, so each run issues
            // the same request and differs only by context.
            return groupItemProvider.getCatalogGroupsOfType(parameters.getContext(), "movie_group", 1);
        }


    }

}
