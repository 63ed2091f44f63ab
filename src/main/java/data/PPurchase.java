package data;

import interfaces.BaseRequestData;

/**
 * A purchase of good goodid by user uid on a platform, with the store's reference.
 */
public class PPurchase extends BaseRequestData
{
    public int id;
    public int uid;
    public int goodid;
    public int platform;
    public String reference;
    public long time;
    public boolean expired;

    public PPurchase(int requestType, int id, int uid, int goodid, int platform, String reference, long time, boolean expired)
    {
        super(requestType);
        this.id = id;
        this.uid = uid;
        this.goodid = goodid;
        this.platform = platform;
        this.reference = reference;
        this.time = time;
        this.expired = expired;
    }
}
