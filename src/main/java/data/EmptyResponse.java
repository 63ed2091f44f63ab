package data;

import interfaces.BaseRequestData;

/**
 * Answer of a call that carries nothing but success.
 */
public class EmptyResponse extends BaseRequestData
{
    public EmptyResponse(int requestType)
    {
        super(requestType);
    }
}
