/*
 * Callback that receives a list of AdvInfo entries.
 */
package interfaces;

import java.util.ArrayList;

import tools.AdvInfo;

public interface IAdReceiverCallback
{
    void onAdInfoReceived(ArrayList<AdvInfo> ads);
}
