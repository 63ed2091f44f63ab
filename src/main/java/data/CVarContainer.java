/*
 * Keeps a keyed answer as Strings and boxed numbers; the constructors and push fill it, and
 * getString reads any entry back as text.
 */
package data;

import interfaces.BaseRequestData;

import java.util.HashMap;

/**
 * Key/value answer (comment count: id, cnt; push key registration: genkey).
 */
public class CVarContainer extends BaseRequestData
{
    private HashMap<String, Object> values = new HashMap<String, Object>();

    public CVarContainer(int requestType)
    {
        super(requestType);
    }

    public CVarContainer(int requestType, String key, String value)
    {
        super(requestType);
        values.put(key, value);
    }

    /**
     * Pushing a key again replaces its earlier value.
     */
    public void push(String key, long value)
    {
        values.put(key, value);
    }

    public void push(String key, int value)
    {
        values.put(key, value);
    }

    public String getString(String key)
    {
        Object v = values.get(key);
        // A missing key gives null; push("cnt", 5) reads back as "5".
        return v == null ? null : v.toString();
    }
}
