package SerializableCore;

import java.io.Serializable;

/**
 * A downloadable frame: its type names the folder frames/&lt;frameType&gt;/, name is the file name and
 * md5 the lowercase hex digest of its bytes.
 */
public class frameInfo implements Serializable
{
    public int frameType;
    public String name;
    public String md5;
}
