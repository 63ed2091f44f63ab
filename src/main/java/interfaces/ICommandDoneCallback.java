/*
 * Callback without data; MainActivity opens the upload screen from it.
 */
package interfaces;

public interface ICommandDoneCallback
{
    void onCommandDone();
}
