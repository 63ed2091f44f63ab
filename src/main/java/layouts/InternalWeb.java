/*
 * onCreate builds the untitled layout, then points its WebView at the extra once.
 */
package layouts;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tortevan.es.core.R;

/**
 * Shows the page of the "url" extra (the restore-password page) inside the app.
 */
public class InternalWeb extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.internal_web);

        WebView web = (WebView) findViewById(R.id.web);
        // With a WebViewClient set, followed links stay in this view instead of going to a browser
        // app.
        web.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // Without the extra the view stays blank.
        if (url != null) {
            web.loadUrl(url);
        }
    }
}
