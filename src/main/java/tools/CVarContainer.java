package tools;

import java.util.HashMap;

/**
 * Small key/value bag, kept as a View tag.
 */
public class CVarContainer
{
    private HashMap<String, Integer> ints = new HashMap<String, Integer>();

    public void push(String key, int value)
    {
        ints.put(key, value);
    }

    public int getInt(String key, int defaultValue)
    {
        Integer v = ints.get(key);
        return v == null ? defaultValue : v;
    }
}
