/*
 * Checked GatewayException subclass with public no-argument, message and cause constructors, so
 * code outside the package can create it, unlike its base.
 */
package com.dalbevio.gateway.exceptions;

public class WrongOverridePluginTypeException extends GatewayException
{

    private static final long serialVersionUID = 7972006358916229693L;

    public WrongOverridePluginTypeException()
    {
        super();
    }

    public WrongOverridePluginTypeException(String in)
    {
        super(in);
    }

    public WrongOverridePluginTypeException(Throwable in)
    {
        super(in);
    }

}
