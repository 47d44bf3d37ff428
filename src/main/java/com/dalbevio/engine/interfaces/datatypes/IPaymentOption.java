/*
 * Read-only, cacheable view of a payment option, either a voucher or a general method as
 * PaymentOptionType shows. Beyond value, currency and code it exposes flags for primary,
 * exclusive, preselected and valid for the selected license, an explanation when invalid, a
 * message to show before payment, an expiry date, a sort order, and the item and license ids it
 * applies to.
 */
package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

public interface IPaymentOption extends IBaseType, ICacheableObject
{
    enum PaymentOptionType
    {
        voucher, general
    }

    enum XmlElementName
    {
        voucher,
        otherPaymentMethod,
        id,
        name,
        type,
        value,
        OtherValueName,
        currency_symbol,
        code,
        primary,
        exclusive,
        validForSelectedLicense,
        invalidForSelectedLicenseExplanation,
        messageToBeDisplayedBeforePayment,
        expiry_date,
        order,
        preselected
    }

    String getId();

    String getName();

    String getType();

    /**
     * Value and the flag getters below use boxed types, so implementations may return null.
     */
    Double getValue();

    String getCurrency();

    String getCode();

    Boolean isPrimary();

    Boolean isExclusive();

    Boolean isValid();

    String getInvalidForLicenseExplanation();

    String getConfirmationMessage();

    String getExpiryDate();

    int getOrder();

    Boolean isPreselected();

    PaymentOptionType getPaymentType();

    /**
     * Item ids and license ids are returned as int arrays.
     */
    int[] getForItems();

    int[] getForLicenses();

    String getDescription();
}
