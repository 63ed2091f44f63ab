package data;

import interfaces.BaseRequestData;

/**
 * Session of a login or registration: user id and session token.
 */
public class AuthInfo extends BaseRequestData
{
    public int pid;
    public String sid;

    public AuthInfo(int requestType, int pid, String sid)
    {
        super(requestType);
        this.pid = pid;
        this.sid = sid;
    }
}
