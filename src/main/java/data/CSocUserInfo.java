package data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A user of a social network (Facebook or VK) on the way to an account of ours.
 */
public class CSocUserInfo
{
    public enum SocUserType
    {
        CSUSER_FB,
        CSUSER_VK
    }

    /**
     * One Facebook id for business: the app it belongs to and the user's id there.
     */
    public class FBAccInfo
    {
        public String appId;
        public String id;

        public FBAccInfo(String appId, String id)
        {
            this.appId = appId;
            this.id = id;
        }
    }

    public SocUserType type;
    public String id;
    public String name;
    public String email = "";
    public String photo = "";
    /**
     * Facebook users only; null for VK users.
     */
    public ArrayList<FBAccInfo> fbIDs;

    private CSocUserInfo(SocUserType type, String name, String id)
    {
        this.type = type;
        this.name = name;
        this.id = id;
    }

    public static CSocUserInfo CreateVKUser(String name, String id, String photoUrl)
    {
        CSocUserInfo u = new CSocUserInfo(SocUserType.CSUSER_VK, name, id);
        u.photo = photoUrl;
        return u;
    }

    public static CSocUserInfo CreateFBUser(String name, String id, String email)
    {
        CSocUserInfo u = new CSocUserInfo(SocUserType.CSUSER_FB, name, id);
        u.email = email;
        u.fbIDs = new ArrayList<FBAccInfo>();
        return u;
    }

    /**
     * The Facebook ids for business as a JSON array of id strings, URL-encoded because the callers
     * append it to a query string as it is.
     */
    public String getIDSJson()
    {
        JSONArray arr = new JSONArray();
        if (fbIDs != null)
            for (FBAccInfo acc : fbIDs)
                arr.put(acc.id);
        try
        {
            return URLEncoder.encode(arr.toString(), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return "%5B%5D";
        }
    }
}
