package pritanor;

/**
 * One entry of the effects list: the string resource of its name and its effect id (1700..1710).
 */
public class EffectInfo {

    public int text_id;
    public int effect_id;

    public EffectInfo(int textId, int effectId) {
        text_id = textId;
        effect_id = effectId;
    }
}
