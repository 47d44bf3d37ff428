package com.dalbevio.engine.exceptions;

/**
 * 
 * @see EngineException
 * 
 * <p>
 *  Exception thrown for an unsupported datatype.
 *  
 */
public class UnSupportedDataType extends EngineException
{

	private static final long serialVersionUID = 1L;

	/**
	 * Has no message and no cause.
	 */
	public UnSupportedDataType()
    {
    }

    public UnSupportedDataType(String detailMessage)
    {
        super(detailMessage);
    }

    public UnSupportedDataType(Throwable throwable)
    {
        super(throwable);
    }
}
