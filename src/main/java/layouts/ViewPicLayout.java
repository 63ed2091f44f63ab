package layouts;

import android.app.Activity;

/**
 * The picture viewer. UploadPhoto only names its class (it never starts it), so it has no
 * content here.
 */
public class ViewPicLayout extends Activity {
}
