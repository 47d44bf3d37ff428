package com.dalbevio.gateway.exceptions;

/**
 * Exception thrown when provider is not found (has not been added)
 * 
 */
public class ProviderNotFoundException extends GatewayException
{

    /**
     * Fixed so serialized instances stay compatible when this class changes.
     */
    private static final long serialVersionUID = 4926536454346740804L;

    public ProviderNotFoundException()
    {
        super();
    }

    public ProviderNotFoundException(String in)
    {
        super(in);
    }

    public ProviderNotFoundException(Throwable in)
    {
        super(in);
    }
}
