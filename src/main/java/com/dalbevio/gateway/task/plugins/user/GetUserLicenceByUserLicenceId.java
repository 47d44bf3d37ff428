/*
 * Wraps the lookup of a single user licence by its own id as a synchronous task. A Parameters
 * holds the licence id, a cache-only flag, a data pager and a Context. Task.taskExecute hands
 * these, then the inherited task callback, to getUserLicenseById on the USER_LICENSE provider from
 * the ProviderManager singleton. It returns that provider's summary. Parameters and Task are inner
 * classes, so each is created through an outer instance whose fields supply the task type,
 * behaviour and default id.
 */
package com.dalbevio.gateway.task.plugins.user;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.providers.IUserDataProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.ProviderNotFoundException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.task.plugins.BaseTask;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Wrapper class around the GetUserLicenceByUserLicenceId service call.
 */
public class GetUserLicenceByUserLicenceId extends BaseTask {
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /**
     * Default id for the no-argument Task constructor: the fully qualified class name.
     */
    private String synchronousTaskID = GetUserLicenceByUserLicenceId.class.getName();

    /**
     * @description: contains parameters for the GetUserLicenceByUserLicenceId call
     */
    public class Parameters extends Params {
        private int mUserLicenseId;
        private boolean mCacheOnly;
        private IDataPager mDataPager;

        /**
         * The int is a user licence id, not an item id. This signature matches
         * GetUserLicenceByItemId's Parameters, so passing the wrong kind of id compiles without
         * complaint.
         */
        public Parameters(int userLicenseId, boolean cacheOnly, IDataPager dataPager, Context context) {
            super(context);
            mUserLicenseId = userLicenseId;
            mCacheOnly = cacheOnly;
            mDataPager = dataPager;
        }

        @Override
        public IDataPager getDataPager() { return mDataPager; }

        public boolean getCacheOnly() { return mCacheOnly; }

        public int getUserLicenceId() { return mUserLicenseId; }

        @Override
        public String toString() {
            // Licence 42 prints as [42], whatever the cache flag or pager.
            return "[" + mUserLicenseId + "]";
        }
    }

    /**
     * @description: synchronous task that fetches a user licence by its id through the user data provider
     */
    public class Task extends BaseTask.Task {
        public Task() {
            super(synchronousTaskType, Constants.ServiceCallType.GET_USER_LICENSE_BY_ID,
                    synchronousTaskBehaviourType, synchronousTaskID);
        }

        public Task(String taskID) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_USER_LICENSE_BY_ID,
                    synchronousTaskBehaviourType, taskID);
        }

        /**
         * Runs the provider call, passing the task callback on to the provider.
         */
        @Override
        public ITaskResultSummary taskExecute(Params p)
                throws HttpResponseException, EngineNotInitializedException, VariableNotAssignedException,
                NetworkNotConnectedException, ClientProtocolException, ProviderNotFoundException, IOException,
                SAXException, CredentialConfirmationException, LoginRequiredException,
                EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException {
            // A Params built by another task fails this cast with ClassCastException. So does a
            // USER_LICENSE provider that does not implement IUserDataProvider.
            Parameters params = (Parameters) p;
            ITaskResultSummary value = new TaskResultSummary();
            // This call has the same argument shape as the by-item lookup, with the licence id in
            // place of the item id and the Context before the callback.
            value =
                    ((IUserDataProvider) ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE)).
                            getUserLicenseById(
                                    params.getUserLicenceId(),
                                    params.getCacheOnly(),
                                    params.getDataPager(), params.getContext(), mTaskCallback);
            return value;
        }
    }
}
