/*
 * Checked GatewayException subclass. Every IContentGateway method declares it, and any throws
 * GatewayException clause also covers it.
 */
package com.dalbevio.gateway.exceptions;

/**
 * Exception thrown when add task operations are blocked
 * 
 */
public class TaskBlockedException extends GatewayException
{

    private static final long serialVersionUID = -7123777913363367184L;

    public TaskBlockedException()
    {
        super();
    }

    public TaskBlockedException(String in)
    {
        super(in);
    }

    public TaskBlockedException(Throwable in)
    {
        super(in);
    }
}
