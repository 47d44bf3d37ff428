/*
 * Wraps the last-accessed-info lookup for an item as a synchronous task. A Parameters holds an
 * item id, user licence id, user id, a data pager and a Context. Task.taskExecute passes them,
 * with the inherited task callback, to getItemLastAccessedInfo on the USER_LICENSE provider from
 * the ProviderManager singleton. After the provider returns, the task stamps the result with the
 * GET_ITEMS_ACCESSED_INFO service call type before returning it. Parameters and Task are inner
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
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Wrapper class around the GetItemLastAccessedInfo call. Returns the last accessed info of an item.
 */
public class GetItemLastAccessedInfo extends BaseTask {
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /**
     * Default id for the no-argument Task constructor: the fully qualified class name.
     */
    private String synchronousTaskID = GetItemLastAccessedInfo.class.getName();


    /**
     * @description: contains parameters for the GetItemLastAccessedInfo call
     */
    public class Parameters extends Params {
        private int mItemId;
        private int mUserLicenseId;
        private String mUserId;
        private IDataPager mDataPager;

        /**
         * The item id comes before the user licence id and both are ints, so swapping them still
         * compiles. This order also differs from GetFileTask's, which starts with the user id.
         */
        public Parameters(int itemId, int userLicenseId, String userId, IDataPager dataPager, Context context) {
            super(context);
            mItemId = itemId;
            mUserId = userId;
            mDataPager = dataPager;
            mUserLicenseId = userLicenseId;
        }

        public int getItemId() { return mItemId; }

        @Override
        public IDataPager getDataPager() { return mDataPager; }

        public String getuserId() { return mUserId; }

        public int getUserLicenseId() { return mUserLicenseId; }

        @Override
        public String toString() {
            // Only the user id appears: user u1 prints as [u1] for any item, and a null user id as
            // [null].
            return "[" + mUserId + "]";
        }
    }

    /**
     * @description: synchronous task that fetches the last accessed info through the user data provider
     */
    public class Task extends BaseTask.Task {
        public Task() {
            super(synchronousTaskType, Constants.ServiceCallType.GET_ITEMS_ACCESSED_INFO,
                    synchronousTaskBehaviourType, synchronousTaskID);
        }

        public Task(String taskID) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_ITEMS_ACCESSED_INFO,
                    synchronousTaskBehaviourType, taskID);
        }

        /**
         * Runs the provider call, passing the task callback on to the provider, and tags the result with its
         * service call type.
         */
        @Override
        public ITaskResultSummary taskExecute(Params p) throws HttpResponseException,
                EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException,
                ClientProtocolException, ProviderNotFoundException, IOException, SAXException,
                CredentialConfirmationException, LoginRequiredException, EngineNotInitializedException,
                ProviderNotInitializedException, CorruptedDataException, ResponseValidatorException {
            // A Params built by another task fails this cast with ClassCastException, as does a
            // USER_LICENSE provider that does not implement IUserDataProvider.
            Parameters parameters = (Parameters) p;
            ITaskResultSummary value = new TaskResultSummary();
            Log.d(this, "taskExecute GET_ITEMS_ACCESSED_INFO begin");
            value =
                    ((IUserDataProvider) ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE)).
                            getItemLastAccessedInfo(
                                    parameters.getItemId(),
                                    parameters.getUserLicenseId(),
                                    parameters.getuserId(),
                                    parameters.getDataPager(), mTaskCallback,
                                    parameters.getContext());
            // The provider's result must be non-null, since it is dereferenced here. It is tagged
            // with GET_ITEMS_ACCESSED_INFO, the same type both Task constructors pass to
            // BaseTask.Task.
            value.setServiceCallType(Constants.ServiceCallType.GET_ITEMS_ACCESSED_INFO);
            return value;
        }
    }
}
