/*
 * Wraps the user licence lookup by item id as a synchronous task. A Parameters holds an item id, a
 * cache-only flag, a data pager and a Context. Task.taskExecute hands these, followed by the
 * inherited task callback, to getUserLicenseByItemId on the USER_LICENSE provider from the
 * ProviderManager singleton. It returns that provider's summary. Both inner classes are
 * non-static, so they are created through an outer instance whose fields supply the task type,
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
 * Wrapper class around the GetUserLicenceByItemId service call.
 */
public class GetUserLicenceByItemId extends BaseTask {
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /**
     * Default id for the no-argument Task constructor: the fully qualified class name.
     */
    private String synchronousTaskID = GetUserLicenceByItemId.class.getName();

    /**
     * @description: contains parameters for the GetUserLicenceByItemId call
     */
    public class Parameters extends Params {
        private int mItemId;
        /**
         * Passed unchanged to the provider; this task never reads it for its own logic.
         */
        private boolean mCacheOnly;
        private IDataPager mDataPager;

        public Parameters(int itemId, boolean cacheOnly, IDataPager dataPager, Context context) {
            super(context);
            mItemId = itemId;
            mCacheOnly = cacheOnly;
            mDataPager = dataPager;
        }

        @Override
        public IDataPager getDataPager() { return mDataPager; }

        public boolean getCacheOnly() { return mCacheOnly; }

        public int getItemId() { return mItemId; }

        @Override
        public String toString() {
            // Item 7 prints as [7]; neither the cache flag nor the pager appears.
            return "[" + mItemId + "]";
        }
    }

    /**
     * @description: synchronous task that fetches user licences by item id through the user data provider
     */
    public class Task extends BaseTask.Task {
        public Task() {
            super(synchronousTaskType, Constants.ServiceCallType.GET_USER_LICENSE_BY_ITEM_ID,
                    synchronousTaskBehaviourType, synchronousTaskID);
        }

        public Task(String taskID) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_USER_LICENSE_BY_ITEM_ID,
                    synchronousTaskBehaviourType, taskID);
        }

        /**
         * Runs the provider call, passing the task callback on to the provider.
         */
        @Override
        public ITaskResultSummary taskExecute(Params p) throws HttpResponseException,
                EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException,
                ClientProtocolException, ProviderNotFoundException, IOException, SAXException,
                CredentialConfirmationException, LoginRequiredException, EngineNotInitializedException,
                ProviderNotInitializedException, CorruptedDataException {
            // A Params built by another task fails this cast with ClassCastException. So does a
            // USER_LICENSE provider that does not implement IUserDataProvider.
            Parameters params = (Parameters) p;
            ITaskResultSummary value = new TaskResultSummary();
            // Here the Context comes before the callback in the provider's argument list, unlike
            // the GraceNote tasks and GetItemLastAccessedInfo.
            value =
                    ((IUserDataProvider) ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE)).
                            getUserLicenseByItemId(
                                    params.getItemId(),
                                    params.getCacheOnly(),
                                    params.getDataPager(), params.getContext(), mTaskCallback);
            return value;
        }
    }
}
