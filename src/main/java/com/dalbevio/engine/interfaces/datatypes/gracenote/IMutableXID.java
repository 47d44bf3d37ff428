/*
 * External id whose data source and value can be set.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

public interface IMutableXID extends IXID{
    
    void setDataSource(String dataSource);
    
    void setValue(String value);
    
}
