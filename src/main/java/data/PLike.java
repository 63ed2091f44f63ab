package data;

import interfaces.BaseRequestData;

/**
 * Likes of a picture: their count and whether one is the signed user's own (my = 1).
 */
public class PLike extends BaseRequestData
{
    public int pid;
    public int count;
    public int my;

    public PLike(int requestType, int pid, int count, int my)
    {
        super(requestType);
        this.pid = pid;
        this.count = count;
        this.my = my;
    }
}
