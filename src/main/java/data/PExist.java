package data;

import interfaces.BaseRequestData;

/**
 * Answer of an existence check; the server's exist attribute is 1 when the account exists.
 */
public class PExist extends BaseRequestData
{
    public boolean isExist;

    public PExist(int requestType, int exist)
    {
        super(requestType);
        this.isExist = (exist == 1);
    }
}
