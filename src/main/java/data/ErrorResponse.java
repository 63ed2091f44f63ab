package data;

/**
 * A failed call: the server's code and message, or -500 and the network error's text.
 */
public class ErrorResponse
{
    public int requestType;
    public int code;
    public String msg;

    public ErrorResponse(int requestType, int code, String msg)
    {
        this.requestType = requestType;
        this.code = code;
        this.msg = msg;
    }
}
