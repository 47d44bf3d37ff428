/*
 * A list of series records that meets the ISeriesList contract by extending ArrayList. Its
 * serialisation and conversion methods return null and its SAX callbacks do nothing, so entries
 * come only from the inherited List methods.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.exceptions.ConfigurationNotInitialized;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeries;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeriesList;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * All storage, ordering and equality come from ArrayList<ISeries>; the class adds no instance
 * fields.
 */
public class SeriesList extends ArrayList<ISeries>implements ISeriesList
{

    private static final String TAG = SeriesList.class.getName();

    @Override
    public void initialize(IConfiguration config)
    {

    }

    @Override
    public IConfiguration getConfig() throws ConfigurationNotInitialized
    {
        // initialize stores nothing, so getConfig returns null even after initialize has been
        // called.
        return null;
    }

    @Override
    public void checkCofigurationInitialized() throws ConfigurationNotInitialized
    {

    }

    @Override
    public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException,
            CorruptedDataException
    {
        // No XML, JSON or database string is produced; each returns null rather than an empty
        // value.
        return null;
    }

    @Override
    public String toJsonString() throws EngineNotInitializedException
    {
        return null;
    }

    @Override
    public String toDbString() throws EngineNotInitializedException, ProviderNotInitializedException,
            CorruptedDataException
    {
        return null;
    }

    @Override
    public IBaseType fromDbString(String dataString) throws EngineNotInitializedException
    {
        return null;
    }

    @Override
    public IBaseType getObjectFromJson(String dataString) throws EngineNotInitializedException
    {
        return null;
    }

    @Override
    public IBaseType getObjectFromXml(String dataString) throws EngineNotInitializedException
    {
        // Returns null without reading dataString.
        return null;
    }

    /**
     * Each SAX callback ignores its event, so passing a parse to this object adds no entries.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {

    }
}
