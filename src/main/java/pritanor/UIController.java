package pritanor;

import android.view.View;

import java.util.EnumSet;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Enables the editor's buttons that fit the selected object. Each button is registered with the
 * object types it works on; a button registered with no type is always enabled.
 */
public class UIController {

    private static final UIController instance = new UIController();

    /**
     * Weak keys, so the buttons of a closed editor are dropped with it.
     */
    private final Map<View, EnumSet<BaseDrawable.DrawableType>> buttons = new WeakHashMap<>();

    public static UIController getInstance() {
        return instance;
    }

    public void addButton(View button, BaseDrawable.DrawableType... fits) {
        EnumSet<BaseDrawable.DrawableType> types = EnumSet.noneOf(BaseDrawable.DrawableType.class);
        for (BaseDrawable.DrawableType t : fits)
            types.add(t);
        buttons.put(button, types);
        prepareButtons(DrawableManager.getInstance().getSelectedObj());
    }

    /**
     * selected is null when nothing is selected.
     */
    public void prepareButtons(BaseDrawable selected) {
        for (Map.Entry<View, EnumSet<BaseDrawable.DrawableType>> e : buttons.entrySet())
            e.getKey().setEnabled(e.getValue().isEmpty()
                    || selected != null && e.getValue().contains(selected.getType()));
    }
}
