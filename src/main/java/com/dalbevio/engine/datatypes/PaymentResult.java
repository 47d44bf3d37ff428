package com.dalbevio.engine.datatypes;

import com.dalbevio.engine.interfaces.datatypes.ICreditCard;
import com.dalbevio.engine.interfaces.datatypes.IPaymentOption;

import java.util.List;

/**
 * Contains two lists: one with ICreditCard elements, another one with IPaymentOption elements.
 * 
 * <p>
 * Data stored in this type of object can be processed correctly by using <i>containsData()</i> method.
 * 
 * @see ICreditCard
 * @see IPaymentOption
 */
public class PaymentResult
{

	private List<ICreditCard>		ccList;
	private List<IPaymentOption>	poList;

	public List<ICreditCard> getCreditCardList()
	{
		return ccList;
	}

	public void setCreditCardList(List<ICreditCard> ccList)
	{
		this.ccList = ccList;
	}

	public List<IPaymentOption> getPaymentOptionList()
	{
		return poList;
	}

	public void setPaymentOptionList(List<IPaymentOption> poList)
	{
		this.poList = poList;
	}

	/**
	 * Checks if at least one list is populated with contents.
	 * 
	 * @return false if both of lists are empty.
	 */
	public boolean containsData()
	{
		// A null list counts the same as an empty one, so callers may leave either list unset.
		return ((poList != null && !poList.isEmpty()) || (ccList != null && !ccList.isEmpty()));
	}
}
