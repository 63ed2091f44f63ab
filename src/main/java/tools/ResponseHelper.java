package tools;

import data.XmlResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The server's answer protocol. Every answer is
 * &lt;response code=".." msg=".." sid=".." pid=".."&gt;&lt;answer .../&gt;&lt;/response&gt;.
 * code: 0 = success carrying the session (sid = token, pid = user id), 1111 = success without
 * session, 2 = wrong login or password, 3 = unknown token, 98 = session expired (3 and 98 sign the
 * app out), -1 = refused (msg says why). The &lt;answer&gt; element holds what each request reads.
 * An answer that is not such a document gets code -500, as a network error does.
 */
public class ResponseHelper
{
    public static XmlResponse getDefaultXmlResponse(int requestType, String response)
    {
        XmlResponse r = new XmlResponse();
        r.requestType = requestType;
        Document doc = XMLHelper.getDomElement(response);
        Element root = (doc == null) ? null : doc.getDocumentElement();
        if (root == null || !"response".equals(root.getTagName()))
        {
            r.code = -500;
            r.msg = "bad response";
            return r;
        }
        try
        {
            r.code = Integer.parseInt(root.getAttribute("code"));
        }
        catch (NumberFormatException e)
        {
            r.code = -500;
        }
        r.msg = root.getAttribute("msg");
        r.sid = root.getAttribute("sid");
        String pid = root.getAttribute("pid");
        r.pid = pid.length() > 0 ? Integer.parseInt(pid) : 0;
        NodeList answers = root.getElementsByTagName("answer");
        if (answers.getLength() > 0)
            r.answerData = (Element) answers.item(0);
        return r;
    }
}
