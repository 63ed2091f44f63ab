package data;

import interfaces.BaseRequestData;

/**
 * A comment on picture pid by user uid, with its author's name and avatar.
 */
public class PComment extends BaseRequestData
{
    public int id;
    public int uid;
    public long pid;
    public String text;
    public long time;
    public String authName;
    public String authAva;

    public PComment(int requestType, int id, int uid, long pid, String text, long time, String authName, String authAva)
    {
        super(requestType);
        this.id = id;
        this.uid = uid;
        this.pid = pid;
        this.text = text;
        this.time = time;
        this.authName = authName;
        this.authAva = authAva;
    }
}
