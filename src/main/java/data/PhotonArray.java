/*
 * Wraps a list answer with its request type; the list reference is kept as given, not copied.
 */
package data;

import interfaces.BaseRequestData;

import java.util.ArrayList;

/**
 * A list answer (pictures, comments, purchases).
 */
public class PhotonArray<T> extends BaseRequestData
{
    public ArrayList<T> array;

    public PhotonArray(int requestType, ArrayList<T> array)
    {
        super(requestType);
        this.array = array;
    }
}
