/*
 * Serves payment requests by forwarding them to the engine's PAYMENT plugin, which is looked up
 * again through getEngine() on every call, and keeps the local cache in step with them. Calls that
 * change payment data (adding, editing or deleting a card, redeeming a voucher, granting licences)
 * make the plugin call and then set the matching PreferenceUtils timestamps to -1. Transaction
 * reads go to the cache first and report those rows through the callback. They ask the plugin only
 * when the cache is missing or expired (the list form also when it is empty), write its list back
 * with addListToCache, record the time, and then read the answer from the cache again.
 */
package com.dalbevio.gateway.provider;

import android.content.Context;
import android.database.Cursor;

import com.dalbevio.database.CacheContentProvider;
import com.dalbevio.database.tablebuilders.CreditCardsDataTableBuilder;
import com.dalbevio.database.tablebuilders.PaymentOptionsDataTableBuilder;
import com.dalbevio.database.tablebuilders.TransactionDataTableBuilder;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.datatypes.CreditCard;
import com.dalbevio.engine.datatypes.PaymentOption;
import com.dalbevio.engine.datatypes.PaymentResult;
import com.dalbevio.engine.datatypes.Transaction;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.datatypes.ICreditCard;
import com.dalbevio.engine.interfaces.datatypes.IPaymentOption;
import com.dalbevio.engine.interfaces.datatypes.ITransaction;
import com.dalbevio.engine.interfaces.plugin.IPaymentPlugin;
import com.dalbevio.engine.interfaces.providers.IPaymentProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class PaymentProvider extends BaseProvider implements IPaymentProvider {

	/**
	 * Package-private, with both types fixed, so each instance registers under
	 * ProviderType.PAYMENT and talks to the PAYMENT plugin.
	 */
	PaymentProvider() {
		super(ProviderType.PAYMENT, PluginType.General.PAYMENT);
	}

	/**
	 * Builds a PaymentResult from two cache tables, credit cards and then payment options. A list
	 * is set only when its table gave at least one row, so an empty or unreadable table leaves
	 * that list as PaymentResult's default.
	 */
	private PaymentResult getPaymentMethodsFromCache() {
		PaymentResult paymentResult = new PaymentResult();
		Cursor resultCursor = CacheContentProvider.getInstance(mContext).query(CreditCardsDataTableBuilder.CONTENTS_URI, null, null, null, null);
		if (resultCursor != null) {
			List<ICreditCard> ccList = new ArrayList<ICreditCard>();
			while (resultCursor.moveToNext()) {
				ICreditCard cc = new CreditCard();
				cc.loadFromCursor(resultCursor);
				ccList.add(cc);
			}
			if (ccList.size() != 0) {
				paymentResult.setCreditCardList(ccList);
			}
		}
		// The first cursor is closed before the variable is reused for the payment-options query.
		MiscUtils.closeCursor(resultCursor);

		resultCursor = CacheContentProvider.getInstance(mContext).query(PaymentOptionsDataTableBuilder.CONTENTS_URI, null, null, null, null);
		if (resultCursor != null) {
			List<IPaymentOption> poList = new ArrayList<IPaymentOption>();
			while (resultCursor.moveToNext()) {
				IPaymentOption po = new PaymentOption();
				po.loadFromCursor(resultCursor);
				poList.add(po);
			}
			if (poList.size() != 0) {
				paymentResult.setPaymentOptionList(poList);
			}
		}

		MiscUtils.closeCursor(resultCursor);
		return paymentResult;
	}

	@Override
	public ITaskResultSummary getPaymentMethods(String cookie, final int intent, int intentId, final TaskThread.TaskCallback taskCallBack, final Context context) throws CredentialConfirmationException,
			LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, EngineNotInitializedException,
			VariableNotAssignedException, EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException, ResponseValidatorException, TokenNotPresentException,
			InvalidTokenException {
		// Header parsing for carrier billing runs before the lookup, and any exception it throws
		// is dropped so the lookup still goes ahead.
		try {
			((IPaymentPlugin) getEngine().getPlugin(PluginType.General.PAYMENT)).parseHeadersCarrierBilling(cookie);
		} catch (Exception e) {
		}
		// Unlike getTransactions, this reads no cache: the plugin's summary is returned exactly as
		// the plugin produced it.
		ITaskResultSummary taskSummary = ((IPaymentPlugin) getEngine().getPlugin(PluginType.General.PAYMENT)).getPaymentMethods(cookie, intent, intentId, null);

		return taskSummary;
	}

	@Override
	public ITaskResultSummary addCreditCard(String cookie, String creditCardNickName, String creditCardNameOnCard, String addressStreet, String addressCity, String addressState, String addressCountry,
			String addressPostCode, String creditCardTypeCode, String creditCardNumber, int expirationMonth, int expirationYear, Context context, TaskThread.TaskCallback taskCallBack)
			throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException,
			EngineNotInitializedException, VariableNotAssignedException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException {

		IPaymentPlugin paymentPlugin = (IPaymentPlugin) getEngine().getPlugin(PluginType.General.PAYMENT);

		ITaskResultSummary taskSummary = paymentPlugin.addCreditCard(cookie, creditCardNickName, creditCardNameOnCard, addressStreet, addressCity, addressState, addressCountry, addressPostCode,
				creditCardTypeCode, creditCardNumber, expirationMonth, expirationYear, null);
		// The stored time is reset whatever result the plugin reported, but only if the call
		// returns rather than throws. -1 is below any System.currentTimeMillis() value written
		// elsewhere in this class.
		PreferenceUtils.setLastPaymentMethodsUpdateTime(context, -1);
		return taskSummary;
	}

	@Override
	public ITaskResultSummary deleteCeditCard(String cookie, String creditCardID, Context context, TaskThread.TaskCallback taskCallBack) throws CredentialConfirmationException, LoginRequiredException,
			NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, EngineNotInitializedException, VariableNotAssignedException,
			ResponseValidatorException, TokenNotPresentException, InvalidTokenException {

		ITaskResultSummary taskSummary = ((IPaymentPlugin) getEngine().getPlugin(PluginType.General.PAYMENT)).deleteCeditCard(cookie, creditCardID, null);
		PreferenceUtils.setLastPaymentMethodsUpdateTime(context, -1);
		return taskSummary;
	}

	@Override
	public ITaskResultSummary editCreditCard(String cookie, String creditCardNickName, String creditCardNameOnCard, String addressStreet, String addressCity, String addressState,
			String addressCountry, String addressPostCode, String creditCardTypeCode, String creditCardNumber, String creditCardId, int expirationMonth, int expirationYear, Context context,
			TaskThread.TaskCallback taskCallBack) throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException,
			SAXException, EngineNotInitializedException, VariableNotAssignedException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException {
		ITaskResultSummary taskSummary = ((IPaymentPlugin) getEngine().getPlugin(PluginType.General.PAYMENT)).editCreditCard(cookie, creditCardNickName, creditCardNameOnCard, addressStreet,
				addressCity, addressState, addressCountry, addressPostCode, creditCardTypeCode, creditCardNumber, creditCardId, expirationMonth, expirationYear, null);
		PreferenceUtils.setLastPaymentMethodsUpdateTime(context, -1);
		return taskSummary;
	}

	@Override
	public ITaskResultSummary redeemVoucher(String cookie, String voucherNumber, Context context, TaskThread.TaskCallback taskCallBack) throws CredentialConfirmationException, LoginRequiredException,
			NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, EngineNotInitializedException, VariableNotAssignedException,
			ResponseValidatorException, TokenNotPresentException, InvalidTokenException {
		ITaskResultSummary taskSummary = ((IPaymentPlugin) getEngine().getPlugin(PluginType.General.PAYMENT)).redeemVoucher(cookie, voucherNumber, null);
		PreferenceUtils.setLastPaymentMethodsUpdateTime(context, -1);
		return taskSummary;
	}

	@Override
	public ITaskResultSummary grantLicense(String cookie, String[] itemIds, String[] skuCodes, Context context, TaskThread.TaskCallback taskCallBack) throws CredentialConfirmationException,
			LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, EngineNotInitializedException,
			VariableNotAssignedException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException {
		// A licence grant can change payment methods, licences and transactions, so all three
		// stored update times are reset after it.
		ITaskResultSummary taskSummary = ((IPaymentPlugin) getEngine().getPlugin(PluginType.General.PAYMENT)).grantLicense(cookie, itemIds, skuCodes,null);
		PreferenceUtils.setLastPaymentMethodsUpdateTime(context, -1);
		PreferenceUtils.setLastLicenseUpdateTime(context, -1);
		PreferenceUtils.setLastTransactionsUpdateTime(context, -1);
		return taskSummary;
	}

	@Override
	public ITaskResultSummary getTransactions(String cookie, Context context, TaskThread.TaskCallback taskCallBack) throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
			HttpResponseException, ClientProtocolException, IOException, SAXException, EngineNotInitializedException, VariableNotAssignedException, ResponseValidatorException,
			TokenNotPresentException, InvalidTokenException {
		// Starts as GENERAL_ERROR, which is kept only when the cache query gives no cursor and no
		// refresh replaces the summary.
		ITaskResultSummary taskSummary = new TaskResultSummary();
		taskSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		List<ITransaction> transList = getTransactionsFromCache();
		if (transList != null) {
			taskSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
			taskSummary.setContent(transList);
			// Cached rows go to the caller through setProgress before any network call, so a
			// screen can show them while the refresh runs.
			if (taskCallBack != null) {
				taskCallBack.setProgress(taskSummary);
			}
		}

		// Refreshes when the cache could not be read, holds no rows, or cacheUpdateRequired judges
		// the stored time too old for the TRANSACTION_EXPIRE_TIME config value. For example, a
		// stored time of -1 after grantLicense is older than any real timestamp.
		if (transList == null || transList.isEmpty() || cacheUpdateRequired(PreferenceUtils.getLastTransactionUpdateTime(mContext), getEngine().getConfig().getLong("TRANSACTION_EXPIRE_TIME"))) {
			taskSummary = ((IPaymentPlugin) getEngine().getPlugin(PluginType.General.PAYMENT)).getTransactions(cookie, null);
			if (taskSummary.getTaskResult() == Constants.TaskResult.NO_ERROR) {
				// Only list content is cached and time-stamped. Any other content, or a
				// non-NO_ERROR result, leaves the stored time as it was.
				if (taskSummary.getContent() instanceof List) {
					List<ITransaction> transactionList = (List<ITransaction>) taskSummary.getContent();
					if (transactionList != null) {
						CacheContentProvider.getInstance(mContext).addListToCache(transactionList);
					}
					// The time is recorded even when the list is null and nothing was cached.
					PreferenceUtils.setLastTransactionsUpdateTime(context, System.currentTimeMillis());

				}
			}
			// The returned content always comes from the cache, not from the plugin's list. The
			// summary is marked NO_ERROR whatever status the plugin gave.
			transList = getTransactionsFromCache();
			taskSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
			taskSummary.setContent(transList);
		}
		return taskSummary;
	}

	/**
	 * Returns null when the cache query gives no cursor, and an empty list when the table has no
	 * rows. getTransactions treats both as a reason to refresh.
	 */
	private List<ITransaction> getTransactionsFromCache() {
		Cursor resultCursor = CacheContentProvider.getInstance(mContext).query(TransactionDataTableBuilder.CONTENTS_URI, null, null, null, null);
		List<ITransaction> transActionList = null;
		if (resultCursor != null) {
			transActionList = new ArrayList<ITransaction>();
			while (resultCursor.moveToNext()) {
				ITransaction transaction = new Transaction();
				transaction.loadFromCursor(resultCursor);
				transActionList.add(transaction);
			}
		}
		MiscUtils.closeCursor(resultCursor);
		return transActionList;
	}

	@Override
	public ITaskResultSummary getCursorTransactions(String cookie, Context context, TaskThread.TaskCallback taskCallBack) throws CredentialConfirmationException, LoginRequiredException,NetworkNotConnectedException,
			HttpResponseException, ClientProtocolException, IOException, SAXException, EngineNotInitializedException, VariableNotAssignedException, ResponseValidatorException,
			TokenNotPresentException, InvalidTokenException {
		// Same flow as getTransactions, but the content is a live Cursor over the transactions
		// table rather than a list.
		ITaskResultSummary taskSummary = new TaskResultSummary();
		taskSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		Cursor resultCursor = CacheContentProvider.getInstance(mContext).query(TransactionDataTableBuilder.CONTENTS_URI, null, null, null, null);

		if (resultCursor != null) {
			// The first cursor is reported only when a callback is given. Without one, the summary
			// stays GENERAL_ERROR until the later re-query.
			if (taskCallBack != null) {
				taskSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
				taskSummary.setContent(resultCursor);
				taskCallBack.setProgress(taskSummary);
			}
		}

		// An empty cursor does not trigger a refresh here. Only a missing cursor or an expired
		// timestamp does.
		if (resultCursor == null || cacheUpdateRequired(PreferenceUtils.getLastTransactionUpdateTime(mContext), getEngine().getConfig().getLong("TRANSACTION_EXPIRE_TIME"))) {
			taskSummary = ((IPaymentPlugin) getEngine().getPlugin(PluginType.General.PAYMENT)).getTransactions(cookie, null);
			if (taskSummary.getTaskResult() == Constants.TaskResult.NO_ERROR) {
				if (taskSummary.getContent() instanceof List) {
					List<ITransaction> transactionList = (List<ITransaction>) taskSummary.getContent();
					if (transactionList != null) {
						CacheContentProvider.getInstance(mContext).addListToCache(transactionList);
					}
					PreferenceUtils.setLastTransactionsUpdateTime(context, System.currentTimeMillis());
				}
			}
		}
		// Queries again whether or not a refresh ran, so rows just added by addListToCache are
		// visible. The cursor is handed to the caller open, and nothing here closes it.
		resultCursor = CacheContentProvider.getInstance(mContext).query(TransactionDataTableBuilder.CONTENTS_URI, null, null, null, null);

		// If this query gives no cursor, the summary keeps either the plugin's result or the
		// initial GENERAL_ERROR.
		if (resultCursor != null) {
			taskSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
			taskSummary.setContent(resultCursor);
		}

		return taskSummary;

	}
}
