/*
 * Unchecked exception. It extends RuntimeException, not GatewayException, so handlers that catch
 * GatewayException do not catch it, and methods need not declare it.
 */
package com.dalbevio.gateway.exceptions;

public class ProviderAlreadyDefinedRuntimeException extends RuntimeException
{

    private static final long serialVersionUID = 521981354632714902L;

    public ProviderAlreadyDefinedRuntimeException()
    {
        super();
    }

    public ProviderAlreadyDefinedRuntimeException(String in)
    {
        super(in);
    }

    public ProviderAlreadyDefinedRuntimeException(Throwable in)
    {
        super(in);
    }
}
