package SerializableCore;

import java.io.Serializable;

/**
 * One sticker of the catalogue: path is its asset path (stickers/&lt;type&gt;/&lt;n&gt;.png), paid is 0
 * for a free sticker and 1 for one that comes with the sticker pack.
 */
public class stickerInfo implements Serializable
{
    public String path;
    public int paid;
}
