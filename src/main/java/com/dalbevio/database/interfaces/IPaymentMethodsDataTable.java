/*
 * Column names for the payment methods table: the method type and the stored method object, added
 * to the shared base columns.
 */
package com.dalbevio.database.interfaces;

/**
 * Java Class Interface PaymentMethodsDataTable Interface
 *
 */

public interface IPaymentMethodsDataTable extends IBaseColumns
{
	String PAYMENTMETHOD_TYPE = "paymentMethodType";
	String PAYMENTMETHOD_OBJECT = "paymentMethodObject";
}
