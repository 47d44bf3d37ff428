/*
 * Read-only, cacheable, serializable record of one purchase: id, date as text, last card digits,
 * status, order number, amounts paid by voucher, card and carrier, net, tax and gross prices with
 * a currency, a territory, and the user license and item it was for.
 */
package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

import java.io.Serializable;

/**
 * Because this extends Serializable, fields of implementing classes need to be serializable too.
 */
public interface ITransaction extends IBaseType, ICacheableObject, Serializable
{
    public static enum XmlElementName
    {
        /**
         * The trailing comma and semicolon end the constant list without adding constants.
         */
        grantLicense, transaction, id, date, last4digits, userLicenseID, status, order_number, voucher_amount, card_amount, carrier_amount, territory, net_price, total_tax, gross_price, currency_symbol,
        ;
    }

    public int getId();

    public String getDate();

    public String getLastDigits();

    public int getUserLicenseId();

    public String getStatus();

    public String getOrderNumber();

    public double getVoucherAmount();

    public double getCredidCardAmount();

    public double getCarrierAmount();

    public String getTerritory();

    public double getNetAmount();

    public double getGrossAmount();

    public double getTaxAmount();

    public String getCurrency();

    public int getItemId();

    public String getItemTitle();
}
