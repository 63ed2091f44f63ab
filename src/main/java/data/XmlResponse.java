package data;

import org.w3c.dom.Element;

/**
 * One parsed server answer: &lt;response code msg sid pid&gt;&lt;answer .../&gt;&lt;/response&gt;.
 * answerData is the &lt;answer&gt; element (null when the answer has none).
 */
public class XmlResponse
{
    public int requestType;
    public int code;
    public String msg;
    public String sid;
    public int pid;
    public Element answerData;
}
