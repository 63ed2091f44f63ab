package interfaces;

/**
 * Root of every parsed answer: the request type tells the listeners which call it answers.
 */
public class BaseRequestData
{
    public int requestType;

    public BaseRequestData()
    {
    }

    public BaseRequestData(int requestType)
    {
        this.requestType = requestType;
    }
}
