package data;

import interfaces.BaseRequestData;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A shared picture: owner uid, upload time, thumbnail and full image URLs, and its share link.
 */
public class UPicture extends BaseRequestData
{
    public long id;
    public int uid;
    public long time;
    public String thumb;
    public String path;
    public String link;

    public UPicture(int requestType, long id, int uid, long time, String thumb, String path, String link)
    {
        super(requestType);
        this.id = id;
        this.uid = uid;
        this.time = time;
        this.thumb = thumb;
        this.path = path;
        this.link = link;
    }

    /**
     * Reads the &lt;pic id uid time thumb path link/&gt; children of an answer, in their order.
     */
    public static ArrayList<UPicture> ParsePhotos(int requestType, Element answerData)
    {
        ArrayList<UPicture> array = new ArrayList<UPicture>();
        if (answerData == null)
            return array;
        NodeList pics = answerData.getElementsByTagName("pic");
        for (int i = 0; i < pics.getLength(); i++)
        {
            Element p = (Element) pics.item(i);
            array.add(new UPicture(requestType,
                    Long.parseLong(p.getAttribute("id")),
                    Integer.parseInt(p.getAttribute("uid")),
                    Long.parseLong(p.getAttribute("time")),
                    p.getAttribute("thumb"),
                    p.getAttribute("path"),
                    p.getAttribute("link")));
        }
        return array;
    }
}
