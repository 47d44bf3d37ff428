/*
 * Cacheable view of a license a user holds for an item. It links the user license to its item and
 * its license, each readable by id or as an object and settable as an object, and carries a
 * settable state from LicenseCode. Validity and time to expiry are computed with an Android
 * Context. It also exposes the license type, data and description strings, the time the status was
 * taken, and a settable license order on the server.
 */
package com.dalbevio.engine.interfaces.datatypes;

import android.content.Context;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

public interface IUserLicense extends IBaseType, ICacheableObject
{
    public enum LicenseCode
    {
        valid, pending, invalid, expired, overactivated,
        window_expired,
    }

    public static final String INFINTE = "Infinite";

    public static enum XmlElementName
    {
        userLicense,
        id,
        status,
        code,
        data,
        description,
        license,
        item,
        fileSize,
        presentation,
        ;
    }


    public static final int LIC_TYPE_TIME = 0;

    public static final int OVERACTIVATION_COUNT_SEGMENT = 0;

    public static final int OVERACTIVATION_LIC_TYPE_TIME = 1;

    public static final int OVERACTIVATION_LIC_DESC_VALID = 2;

    public abstract boolean isValid(Context context);

    public abstract String getData();

    public abstract ILicense.type getType();

    public abstract void setState(LicenseCode state);

    public abstract LicenseCode getState();

    public abstract String getDescription();

    public abstract int getId();

    public abstract int getItemId();

    public abstract IItem getItem();

    public abstract void setItem(IItem item);

    public abstract int getLicenseId();

    public abstract ILicense getLicense();

    public abstract void setLicense(ILicense license);

    public abstract long getLicenseStatusTime();

    public abstract void setLicenseOrderOnServer(long licenseOrderOnServer);

    public abstract long getLicenseOrderOnServer();

    /**
     * Returns a boxed Long, so callers should allow for null.
     */
    public Long getIntervalToUserLicenseExpiryTime(Context context);
}
