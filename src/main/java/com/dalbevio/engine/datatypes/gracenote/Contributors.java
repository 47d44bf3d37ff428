/*
 * Holds a list of contributors that is filled only through ArrayList's own methods; each parse
 * callback here does nothing and each conversion returns null, so SAX events sent to it leave the
 * list unchanged.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.exceptions.ConfigurationNotInitialized;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributor;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributors;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The list itself is the data; IContributors adds parsing and conversion hooks that are all empty
 * here.
 */
public class Contributors extends ArrayList<IContributor> implements IContributors {

    private static final String TAG = Contributors.class.getName();

    @Override
    public void initialize(IConfiguration config) {

    }

    @Override
    public void checkCofigurationInitialized() throws ConfigurationNotInitialized {

    }

    @Override
    public IConfiguration getConfig() throws ConfigurationNotInitialized {
        return null;
    }

    /**
     * Text events are discarded; contributors are not built from parsing at this level.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

    }

    /**
     * Start tags are ignored, so nested contributor elements do not create Contributor objects
     * here.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {

    }

    /**
     * Returns null instead of serializing the contained contributors.
     */
    @Override
    public String toXmlString() throws EngineNotInitializedException,
            ProviderNotInitializedException, CorruptedDataException {
        return null;
    }

    @Override
    public String toJsonString() throws EngineNotInitializedException {
        return null;
    }

    @Override
    public String toDbString() throws EngineNotInitializedException, ProviderNotInitializedException,
            CorruptedDataException {
        return null;
    }

    @Override
    public IBaseType fromDbString(String dataString) throws EngineNotInitializedException {
        return null;
    }

    @Override
    public IBaseType getObjectFromJson(String dataString) throws EngineNotInitializedException {
        return null;
    }

    @Override
    public IBaseType getObjectFromXml(String dataString) throws EngineNotInitializedException {
        return null;
    }
}
