package layouts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import tools.ImageStorage;

import tortevan.es.core.R;

/**
 * First sign-in through Facebook or VK: shows the "photo" and "name" extras of the new account
 * and lets the user change the name; returns RESULT_OK with the "name" chosen.
 */
public class ConfirmRegisterLayout extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_register_form);

        String photo = getIntent().getStringExtra("photo");
        if (photo != null && photo.startsWith("http")) {
            new ImageStorage(this, (ImageView) findViewById(R.id.photo_img), null, true).execute(photo);
        }
        final EditText nameTxt = (EditText) findViewById(R.id.name_txt);
        nameTxt.setText(getIntent().getStringExtra("name"));

        findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                String name = nameTxt.getText().toString().trim();
                // an emptied name keeps the one of the social account
                if (name.length() > 0) {
                    result.putExtra("name", name);
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
