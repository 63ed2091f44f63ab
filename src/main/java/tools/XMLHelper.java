package tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMLHelper
{
    /**
     * Parses an XML string; null when it is empty or not well-formed.
     */
    public static Document getDomElement(String xml)
    {
        if (xml == null || xml.length() == 0)
            return null;
        try
        {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            return db.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Reads a whole stream as UTF-8 text and closes it; "" on a read error.
     */
    public static String convertStreamToString(InputStream is)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try
        {
            int n;
            while ((n = is.read(buf)) != -1)
                out.write(buf, 0, n);
            is.close();
            return out.toString("UTF-8");
        }
        catch (IOException e)
        {
            return "";
        }
    }
}
