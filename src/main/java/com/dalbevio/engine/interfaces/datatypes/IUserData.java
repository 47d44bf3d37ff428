/*
 * Mutable holder of a user's profile: gamer tag, first and last name, email, date of birth as a
 * string, and whether to send promotions. Unlike the other types here it extends no read-only base
 * interface.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IUserData
{
    public abstract String getGamerTag();

    public abstract void setGamerTag(String gamerTag);

    public abstract String getFirstName();

    public abstract void setFirstName(String firstName);

    public abstract String getEmail();

    public abstract void setEmail(String email);

    public abstract String getLastName();

    public abstract void setLastName(String lastName);

    public abstract String getDOB();

    public abstract void setDOB(String dob);

    public abstract boolean isSendPromo();

    public abstract void setSendPromo(boolean sendPromo);
}
