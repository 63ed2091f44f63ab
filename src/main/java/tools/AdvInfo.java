package tools;

/**
 * One ad entry of the ads document: the app that shows it (host), the app advertised (adv), the
 * language and the minimal version it is meant for.
 */
public class AdvInfo
{
    public int id;
    public int host;
    public int adv;
    public int lang;
    public int minVersion;

    public AdvInfo(int id, int host, int adv, int lang, int minVersion)
    {
        this.id = id;
        this.host = host;
        this.adv = adv;
        this.lang = lang;
        this.minVersion = minVersion;
    }
}
