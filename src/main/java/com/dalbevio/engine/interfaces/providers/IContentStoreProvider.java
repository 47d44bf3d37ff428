/*
 * Declares the content store contract. It covers storing and looking up content partners, catalog
 * group and item queries by id, XID, type or search, and image lookup by geometry and media type.
 * It also covers parent resolution, parental control level, and content account creation, details
 * and editing. Every method returns an ITaskResultSummary, and most take a Context and a
 * TaskThread.TaskCallback, with the paged queries also taking an IDataPager. getContentPartner,
 * getItemforItemId, getParentalControlLevel and the three account methods declare checked
 * exceptions; the rest declare none.
 */
package com.dalbevio.engine.interfaces.providers;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.exceptions.UnSupportedDataType;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IProvider;
import com.dalbevio.engine.interfaces.datatypes.ICatalogGroup;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IContentPartner;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.exceptions.ProviderNotFoundException;
import com.dalbevio.gateway.exceptions.WrongOverridePluginTypeException;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public interface IContentStoreProvider extends IProvider {

    /**
     * Declares InvalidTokenException and UnSupportedDataType even though it takes no token
     * parameter. The rest of its throws list covers network, HTTP, parsing, validation and engine
     * state.
     */
    ITaskResultSummary getContentPartner(Context context, TaskThread.TaskCallback callback) throws HttpResponseException, ClientProtocolException, NetworkNotConnectedException, InvalidTokenException, UnSupportedDataType, IOException, SAXException, ResponseValidatorException, EngineNotInitializedException, VariableNotAssignedException;

    /**
     * Takes a List of IContentPartner and declares no checked exceptions. Failures can only come
     * back through the summary, the callback or an unchecked exception.
     */
    ITaskResultSummary setContentPartnerInfo(List<IContentPartner> list, Context context, TaskThread.TaskCallback callback);

    /**
     * Adds a parentParameter string and a groupTypes array on top of the int array of ids, neither
     * of which getCatalogGroupsForIds takes.
     */
    ITaskResultSummary getCursorCatalogGroupsForIds(int[] ids, String parentParameter,
                                                    String[] groupTypes, Context context,
                                                    TaskThread.TaskCallback callback);

    ITaskResultSummary getCatalogGroupsForIds(int[] ids, Context context,
                                              TaskThread.TaskCallback callback);

    /**
     * Takes one int id where getCatalogGroupsForIds takes an int array.
     */
    ITaskResultSummary getCatalogGroupsForId(int id, Context context, TaskThread.TaskCallback callback);

    /**
     * The callback comes before the Context here, as in getParentIdForItemId,
     * getParentItemForItemId and getCursorItemsForSearch. The other methods put the Context first,
     * so positional calls must follow each signature's order.
     */
    ITaskResultSummary getItemsIdForXID(String xidKey, String xidValue, String country,
                                        TaskThread.TaskCallback callback, Context context);

    /**
     * Declares ProviderNotFoundException, GatewayException and EngineException along with HTTP and
     * parsing failures, while the other catalog lookups declare no checked exceptions at all.
     */
    ITaskResultSummary getItemforItemId(int itemId, String country, String language, Context context,
                                        TaskThread.TaskCallback callback)
            throws HttpResponseException, ClientProtocolException,
            EngineNotInitializedException, ProviderNotFoundException, GatewayException,
            EngineException, IOException, SAXException;

    /**
     * geometryType and MRSSType are plain strings, so nothing at compile time limits their values.
     * The group variant below takes a catalog group id where this one takes an item id.
     */
    ITaskResultSummary getImagesByItemGeometryType(int itemId,
                                                   String geometryType,
                                                   String MRSSType,
                                                   Context context,
                                                   TaskThread.TaskCallback callback);

    ITaskResultSummary getImagesByGroupGeometryType(int catalogGroupId,
                                                    String geometryType,
                                                    String MRSSType,
                                                    Context context,
                                                    TaskThread.TaskCallback callback);

    /**
     * getParentIdForItemId and getParentItemForItemId take exactly the same arguments, so only the
     * method name chooses between them.
     */
    ITaskResultSummary getParentIdForItemId(int itemId, TaskThread.TaskCallback callback,
                                            Context context);

    ITaskResultSummary getParentItemForItemId(int itemId, TaskThread.TaskCallback callback,
                                              Context context);

    /**
     * Takes a catalogSection string and a genre String array alongside the IDataPager.
     */
    ITaskResultSummary getCursorForGroupsAndItemsForId(int id, String catalogSection,
                                                       String[] genre, IDataPager pager,
                                                       Context context,
                                                       TaskThread.TaskCallback callback);

    /**
     * getCursorGroupsForId, getCursorItemsForId and getCursorItemsForGroupId share one signature
     * of id, criteria, pager, Context and callback. Calling the wrong one of the three still
     * compiles.
     */
    ITaskResultSummary getCursorGroupsForId(int id, String criteria, IDataPager pager,
                                            Context context,
                                            TaskThread.TaskCallback callback);

    ITaskResultSummary getCursorItemsForId(int id, String criteria, IDataPager pager,
                                           Context context,
                                           TaskThread.TaskCallback callback);

    ITaskResultSummary getCursorItemsForGroupId(int id, String criteria, IDataPager pager,
                                                Context context,
                                                TaskThread.TaskCallback callback);

    /**
     * Takes a refinement string in the slot where getCursorGroupsOfType takes a languageKey. Both
     * take an ICatalogGroup forGroup and an IDataPager.
     */
    ITaskResultSummary getCatalogGroupsOfType(String ofType, ICatalogGroup forGroup,
                                              IDataPager pager, String refinement,
                                              Context context,
                                              TaskThread.TaskCallback callback);

    ITaskResultSummary getCursorItemsForSearch(String ofType, String language,
                                               IDataPager pager,
                                               TaskThread.TaskCallback callback,
                                               Context context);

    ITaskResultSummary getCursorGroupsOfType(String ofType, ICatalogGroup forGroup,
                                             IDataPager pager, String languageKey,
                                             Context context,
                                             TaskThread.TaskCallback callback);

    /**
     * Takes a language with the Context and callback, and declares EngineException together with
     * validation, parsing and HTTP failures.
     */
    ITaskResultSummary getParentalControlLevel(String language, Context context,
                                               TaskThread.TaskCallback callback)
            throws HttpResponseException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException,
            EngineException, IOException, SAXException, ResponseValidatorException;

    /**
     * Shares its name with IContentProvider.createContentAccount but takes a user name and
     * password instead of a country, an IToken and an opt-in string. The three account methods
     * take a callback but no Context, and each declares the same thirteen checked exceptions.
     */
    ITaskResultSummary createContentAccount(String userName, String password,
                                            TaskThread.TaskCallback callback)
            throws EngineNotInitializedException, VariableNotAssignedException,
            WrongOverridePluginTypeException, NetworkNotConnectedException,
            HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, ClientProtocolException, IOException, SAXException,
            ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * The token is passed as a raw auth_token string rather than an IToken.
     */
    ITaskResultSummary getContentAccountDetails(String auth_token, String userName,
                                                TaskThread.TaskCallback callback)
            throws EngineNotInitializedException, VariableNotAssignedException,
            WrongOverridePluginTypeException, NetworkNotConnectedException,
            HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, ClientProtocolException, IOException, SAXException,
            ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * agreedToEmail is a boxed Boolean, so null is an allowed argument. The country is a plain
     * string, unchecked at compile time.
     */
    ITaskResultSummary editContentAccount(String auth_token, String userName,
                                          String password, Boolean agreedToEmail,
                                          String country, TaskThread.TaskCallback callback)
            throws EngineNotInitializedException, VariableNotAssignedException,
            WrongOverridePluginTypeException, NetworkNotConnectedException,
            HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, ClientProtocolException, IOException, SAXException,
            ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

}
