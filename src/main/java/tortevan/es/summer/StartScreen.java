/*
 * Launcher activity. On creation it hands itself to Core as the context and shows the start
 * layout. Its pick button asks the system for any image through ACTION_GET_CONTENT. When the pick
 * succeeds, the chosen image's URI is passed as the intent data to MainActivity.
 */
package tortevan.es.summer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import core.Core;

import layouts.MainActivity;

/**
 * The launcher: falling snow and a button that picks a photo and opens the editor on it.
 */
public class StartScreen extends Activity
{
	private static final int PICK_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Core.getInstance().setContext(this);
		setContentView(R.layout.start_screen);

		findViewById(R.id.pick_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PHOTO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without a URI opens nothing.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null)
			startActivity(new Intent(this, MainActivity.class).setData(data.getData()));
	}
}
