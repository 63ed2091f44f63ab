package data;

/**
 * One query parameter of a paged request, appended as &amp;name=value.
 */
public class RequestParam
{
    public String name;
    public String value;

    public RequestParam(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
