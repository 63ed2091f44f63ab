package tools;

/**
 * One app of the app catalogue (raw/apps and the server's tools/apps.xml). Its name is the app's
 * package name: namespace, and the market link that opens the app's store page. The other texts
 * come from the description document of the app's language.
 */
public class PkgInfo
{
    public int id;
    public boolean paid;
    public boolean ads;
    public boolean isInatalled = false;

    public String namespace;
    public String marketLink;

    public String tName;
    public String aName;
    public String aDesc;
    public String altTitle;
    public String altDesc;
    public String path;
    public int iconRes;

    public PkgInfo(int id, String name, boolean paid, boolean ads)
    {
        this.id = id;
        this.tName = name;
        this.paid = paid;
        this.ads = ads;
        this.namespace = name;
        this.marketLink = "market://details?id=" + name;
    }
}
