/*
 * Redeems a voucher code for a user as a synchronous task under the REDEEM_VOUCHER call type. A
 * caller builds Parameters with the user name, voucher code and context, then creates a Task
 * through an enclosing RedeemVoucher instance. taskExecute fetches the payment provider from
 * ProviderManager, passes it the task's mTaskCallback, and returns whatever summary its
 * redeemVoucher call produces.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IPaymentProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class RedeemVoucher extends BaseTask {
    //AppEngineTASKSynchronous configuration
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    private String synchronousTaskID = RedeemVoucher.class.getName();


    /** PARAMS	 */
    public class Parameters extends Params{
        private String mUserName = null;
        /**
         * The voucher code is held for the provider call but kept out of toString, which shows
         * only the user name.
         */
        private String mVoucherCode = null;
        public Parameters(String userName, String voucherCode, Context c){
            super(c);
            this.mUserName =  userName;
            this.mVoucherCode = voucherCode;
        }
        public String getVoucherCode() {
            return this.mVoucherCode;
        }
        public String getUserName() {
            return mUserName;
        }

        @Override
        public String toString() {
            return "["+ mUserName + "]";
        }

    }

    /**	TASK	 */
    public class Task extends BaseTask.Task{

        public Task(){
            // Both constructors fix the call type as REDEEM_VOUCHER; only the task ID differs, and
            // it defaults to this class's name.
            super(synchronousTaskType, Constants.ServiceCallType.REDEEM_VOUCHER, synchronousTaskBehaviourType,synchronousTaskID );
        }

        public Task(String taskID){
            super(synchronousTaskType, Constants.ServiceCallType.REDEEM_VOUCHER, synchronousTaskBehaviourType,taskID );
        }
        @Override
        public ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException,
                HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException {
            // Throws ClassCastException if the engine hands over a different Params type.
            final Parameters parameters=(Parameters)params;
            final ITaskResultSummary summary =  new TaskResultSummary();
            final IPaymentProvider provider = (IPaymentProvider) ProviderManager.getInstance().getProvider(ProviderType.PAYMENT);
            // The provider's checked exceptions, such as IOException or
            // ResponseValidatorException, pass out of taskExecute to the caller unchanged.
            return provider.redeemVoucher(parameters.getUserName(),parameters.getVoucherCode(),parameters. getContext(),mTaskCallback);
        }
    }
}
