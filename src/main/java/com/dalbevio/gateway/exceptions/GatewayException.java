/*
 * Checked base exception for gateway failures. Its constructors are protected, so only subclasses
 * or same-package code can create one.
 */
package com.dalbevio.gateway.exceptions;

public class GatewayException extends Exception
{

    private static final long serialVersionUID = 4162570427341557969L;

    protected GatewayException()
    {
        super();
    }

    protected GatewayException(String in)
    {
        super(in);
    }

    protected GatewayException(Throwable in)
    {
        super(in);
    }
}
