/*
 * Reports a touch by an int, such as a chosen font's index.
 */
package interfaces;

public interface ITouchCallBack
{
    void onTouch(int id);
}
