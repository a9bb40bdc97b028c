/*
 * Mutable pair of a numeric error code and a message, handed to the onError callbacks of the
 * transfer interfaces.
 */
package com.sk.sms.model;

public class ErrorDao
{
    int exceptionNumber;
    String exception;

    public int getExceptionNumber()
    {
        return exceptionNumber;
    }

    public void setExceptionNumber(int exceptionNumber)
    {
        this.exceptionNumber = exceptionNumber;
    }

    public String getException()
    {
        return exception;
    }

    public void setException(String exception)
    {
        this.exception = exception;
    }
}
