package pritanor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import interfaces.ITouchCallBack;

import java.util.Stack;

import tortevan.es.R;

/**
 * Keeps the drawables in a stack. The last one pushed is drawn on top and gets touches first.
 */
public class Draw2d extends View {

    private Stack<BaseDrawable> objectStack;

    private int baseColor;

    /**
     * Holds the ID whose deletion is waiting for confirmation. -1 means nothing is waiting.
     */
    private int idToDel = -1;
    /** The object that the current press selected, whose delete corner was not shown. */
    private int pressSelected = DrawableManager.NO_SELECTION;
    private Context contex;

    /**
     * Screen pixels per frame pixel. Set by Init.
     */
    private float fScale = 1;

    public Draw2d(Context context) {
        super(context);

        objectStack = new Stack<>();
        baseColor = Color.BLACK;

        this.contex = context;
    }

    /**
     * Gives this view the frame's size, so objects are laid out in frame pixels, and scales it to
     * fit its parent, which must already be laid out. Touches that reach the view through its
     * parent arrive in frame pixels.
     */
    public void Init(int fwidth, int fheight) {
        View parent = (View) getParent();
        fScale = Math.min((float) parent.getWidth() / fwidth, (float) parent.getHeight() / fheight);
        getLayoutParams().width = fwidth;
        getLayoutParams().height = fheight;
        setScaleX(fScale);
        setScaleY(fScale);
        requestLayout();
    }

    public float getFScale() {
        return fScale;
    }

    public void Clear() {

    }

    public void AddObj(final BaseDrawable obj) {

        obj.setCloseCallBack(new ITouchCallBack() {
            @Override
            public void onTouch(int id) {
                if (id == pressSelected)
                    return;
                idToDel = id;
                new AlertDialog.Builder(contex)
                        .setIcon(R.drawable.publish2_btn)
                        .setTitle(contex.getString(R.string.deleting_txt))
                        .setMessage(contex.getString(R.string.q_deleting_txt))
                        .setPositiveButton(contex.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the first matching ID from this view's stack only.
                                // DrawableManager's map is not changed here; a removed object is
                                // no longer selected.
                                if(idToDel!=-1)
                                    for (int i=0;i<objectStack.size();i++){
                                        if(objectStack.get(i).getID() == idToDel)
                                        {
                                            if (DrawableManager.getInstance().getSelectedID() == idToDel)
                                                DrawableManager.getInstance().setSelectedID(DrawableManager.NO_SELECTION);
                                            objectStack.remove(i);
                                            idToDel = -1;
                                            invalidate();
                                            break;
                                        }
                                    }
                            }

                        })
                        .setNegativeButton(contex.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                idToDel = -1;
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });

        obj.setSelectCallBack(new ITouchCallBack() {
            @Override
            public void onTouch(int id) {

                // Moves the selected object to the top of the stack, so it is drawn last and
                // hit-tested first. The loop counts down, so the moved entry at the end is not
                // visited again.
                for (int i = objectStack.size()-1; i >= 0; i--) {
                    if(objectStack.get(i).getID() == id)
                    {
                        BaseDrawable objtomove = objectStack.get(i);
                        DrawableManager.getInstance().setSelectedID(id);
                        objectStack.remove(i);
                        objectStack.push(objtomove);
                    }
                }

            }
        });
        // A newly added object becomes the selection and sits on top.
        DrawableManager.getInstance().setSelectedID(obj.getID());
        objectStack.push(obj);
    }

    public void setColor(int color) {
        baseColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fills the whole canvas with baseColor before drawing, so earlier frames do not show
        // through.
        canvas.drawColor(baseColor);
        for (BaseDrawable d :
                objectStack) {
            d.Draw(canvas);
        }
    }

    /**
     * This does not override View.onTouchEvent, so the owner must forward events to it.
     */
    public boolean onTouch(MotionEvent event) {

        // An object that this press selects showed no delete corner when the finger came down.
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            pressSelected = DrawableManager.NO_SELECTION;

        // The selected photo stays below the texts and stickers, so a DOWN on an object above the
        // selected one selects that object first.
        if (event.getAction() == MotionEvent.ACTION_DOWN && idToDel == -1)
            selectTopmostAt(event.getX(), event.getY(), DrawableManager.getInstance().getSelectedID());

        // Tests from top to bottom, so the topmost object that claims the touch wins and the
        // objects below it never see the event. The view is redrawn whether or not any object
        // handles it.
        for (int i = objectStack.size() - 1; i >= 0; i--) {
            BaseDrawable o = objectStack.get(i);
            if (o.onTouch(event, event.getX(), event.getY(), false)) {
                invalidate();
                return true;
            }
        }

        // Only the selected object claims a touch on its body, so a DOWN that none claims selects
        // the topmost object under the finger and is handed to it again, which brings it to the
        // top; not when it just asked to delete an object (its delete corner is in its body).
        if (event.getAction() == MotionEvent.ACTION_DOWN && idToDel == -1
                && selectTopmostAt(event.getX(), event.getY(), DrawableManager.NO_SELECTION))
            return onTouch(event);

        invalidate();
        return false;
    }

    /**
     * Selects the topmost object whose body holds the point, looking from the top of the stack
     * down to the object with the ID stopAt (not included). Returns whether one was selected.
     */
    private boolean selectTopmostAt(float x, float y, int stopAt) {
        for (int i = objectStack.size() - 1; i >= 0 && objectStack.get(i).getID() != stopAt; i--)
            if (objectStack.get(i).testFocus(x, y)) {
                DrawableManager.getInstance().setSelectedID(pressSelected = objectStack.get(i).getID());
                return true;
            }
        return false;
    }

}
