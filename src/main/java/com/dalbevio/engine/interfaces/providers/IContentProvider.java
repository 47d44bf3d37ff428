/*
 * Declares a provider contract with one operation: creating a content account from a country, an
 * IToken and an opt-in string, returned as an ITaskResultSummary. It declares engine-state,
 * override plugin type, network, HTTP, credential, login and XML parsing exceptions.
 */
package com.dalbevio.engine.interfaces.providers;

import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IProvider;
import com.dalbevio.engine.interfaces.IToken;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.exceptions.WrongOverridePluginTypeException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public interface IContentProvider extends IProvider
{
    /**
     * Takes no callback and no PluginType overrides, yet still declares
     * WrongOverridePluginTypeException. The optIn value is a plain String with no type check on
     * its contents.
     */
    ITaskResultSummary createContentAccount(String country, IToken token, String optIn) throws EngineNotInitializedException, VariableNotAssignedException, WrongOverridePluginTypeException, NetworkNotConnectedException, HttpResponseException, CredentialConfirmationException, LoginRequiredException, ClientProtocolException, IOException, SAXException;
}
