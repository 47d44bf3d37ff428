/*
 * Adds a setter to ILicense for each license field: id, name, description, current XML tag, play
 * time, price and currency, the selling window and a persistence flag.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutableLicense extends ILicense
{
    public abstract void setId(int id);

    public abstract void setName(String name);

    public abstract void setDescription(String description);

    public abstract void setCurrentTag(XmlElementName tag);

    public abstract void setPlayTime(String playTime);

    /**
     * Price is a boxed Double, so null can be passed.
     */
    public abstract void setPrice(Double price);

    public abstract void setCurrency(String currency);

    public abstract void setSellFrom(long time);

    public abstract void setSellBy(long time);

    public abstract void setReserved(String n);

    /**
     * Persistence is a boxed Boolean, so null can be passed as well as true or false.
     */
    public abstract void setPersistent(Boolean persistent);
}
