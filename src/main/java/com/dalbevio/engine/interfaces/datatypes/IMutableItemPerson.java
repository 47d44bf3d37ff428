/*
 * Item-person link whose item id, type and name can be set.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutableItemPerson extends IItemPerson {

	void setItemId(int itemId);

	void setType(String type);

	void setName(String name);
}
