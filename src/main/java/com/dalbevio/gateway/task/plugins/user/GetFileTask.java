/*
 * Wraps the user-data file lookup as a synchronous task. A Parameters carries a user id, item id,
 * user licence id, an optional file id and a Context. Task.taskExecute hands all of them to
 * getFile on the USER_LICENSE provider from the ProviderManager singleton and returns its summary.
 * The inherited task callback is not passed to the provider; getFile receives only the five
 * parameter values. Both inner classes are non-static and are created through an instance of the
 * outer task, whose fields supply the type, behaviour and default id.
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

public class GetFileTask extends BaseTask {

    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /**
     * Default id for the no-argument Task constructor: the fully qualified class name of this
     * task.
     */
    private String synchronousTaskID = GetFileTask.class.getName();

    public class Parameters extends Params {

        private String mUserId;
        private int mItemId;
        private int mUserLicenseId;
        /**
         * This id is boxed, so it may be null where the other ids cannot be; it is handed to
         * getFile unchanged.
         */
        private Integer mFileId;

        /**
         * Argument order is user id, item id, licence id, file id. The two int ids share a type,
         * so swapping them still compiles.
         */
        public Parameters(String userId, int itemId, int userLicenseId, Integer fileId, Context context) {
            super(context);
            mUserId = userId;
            mItemId = itemId;
            mUserLicenseId = userLicenseId;
            mFileId = fileId;
        }

        public String getUserId() {
            return mUserId;
        }

        public int getItemId() {
            return mItemId;
        }

        public int getUserLicenceId() {
            return mUserLicenseId;
        }

        public Integer getFileId() {
            return mFileId;
        }

        @Override
        public String toString() {
            // Only the user licence id is shown, so licence 42 prints as [42] whatever the user,
            // item or file.
            return "[" + mUserLicenseId + "]";
        }
    }

    public class Task extends BaseTask.Task {
        public Task() {
            super(synchronousTaskType, Constants.ServiceCallType.GET_FILE, synchronousTaskBehaviourType,
                    synchronousTaskID);
        }

        public Task(String taskID) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_FILE, synchronousTaskBehaviourType, taskID);
        }

        @Override
        public ITaskResultSummary taskExecute(Params p) throws HttpResponseException, EngineNotInitializedException,
                VariableNotAssignedException, NetworkNotConnectedException, ClientProtocolException,
                ProviderNotFoundException,
                IOException, SAXException, CredentialConfirmationException, LoginRequiredException,
                EngineNotInitializedException,
                ProviderNotInitializedException, CorruptedDataException, ResponseValidatorException,
                TokenNotPresentException,
                InvalidTokenException {
            // A Params built by another task fails this cast with ClassCastException. So does a
            // USER_LICENSE provider that does not implement IUserDataProvider.
            Parameters parameters = (Parameters) p;
            ITaskResultSummary value = new TaskResultSummary();
            value =
                    ((IUserDataProvider) ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE))
                            .getFile(
                                    parameters.getUserId(),
                                    parameters.getItemId(),
                                    parameters.getUserLicenceId(),
                                    parameters.getFileId(), parameters.getContext());
            return value;
        }
    }

}
