package data;

import interfaces.BaseRequestData;

/**
 * A user: name, uploads count (cnt), likes count, avatar URL and linked Facebook/VK ids.
 */
public class PUser extends BaseRequestData
{
    public int id;
    public String name;
    public int cnt;
    public int likes_cnt;
    public String photo;
    public String fb;
    public String vk;

    public PUser(int requestType, int id, String name, int cnt, int likes, String photo, String fb, String vk)
    {
        super(requestType);
        this.id = id;
        this.name = name;
        this.cnt = cnt;
        this.likes_cnt = likes;
        this.photo = photo;
        this.fb = fb;
        this.vk = vk;
    }
}
