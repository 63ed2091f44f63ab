/*
 * Persists a start count, a hide flag, an asked flag and a count of askToBuy calls in private
 * shared preferences for one lazily created instance. The first context passed to getInstance
 * loads the stored values. Each changing method then writes all four back through SaveSettings.
 */
package tools;

import android.content.Context;
import android.content.SharedPreferences;

public class Rater
{
	private static class SingletonHolder
	{
		private static final Rater instance = new Rater();
	}

	private static final String MY_PREFS_NAME = "phes_rateme_prefs";
	private static final int TARGET_SHOWS = 2;
	private int startsCnt = 0;
	private boolean hideNotif = false;
	private boolean wasAsketToBuy = false;
	private int savedCount = 0;

	private Context contex;

	private Rater()
	{
	}

	public static Rater getInstance(Context cur_context)
	{
		SingletonHolder.instance.setContext(cur_context);

		return SingletonHolder.instance;
	}

	public void addStart()
	{
		++startsCnt;
		SaveSettings();
	}

	public void hideNotifications()
	{
		hideNotif = true;
		SaveSettings();
	}

	public boolean isNotifVisible()
	{
		// TARGET_SHOWS is 2, so notifications show from the third recorded start unless hidden.
		return !hideNotif && startsCnt > TARGET_SHOWS;
	}

	public int getStartsCount()
	{
		return startsCnt;
	}

	/**
	 * Rewrites all four keys, committing synchronously after each remove and each put.
	 */
	public void SaveSettings()
	{
		SharedPreferences.Editor editor = contex.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();

		editor.remove("starts");
		editor.commit();
		editor.putInt("starts", startsCnt);
		editor.commit();

		editor.remove("hide");
		editor.commit();
		editor.putBoolean("hide", hideNotif);
		editor.commit();

		editor.remove("was_asked");
		editor.commit();
		editor.putBoolean("was_asked", wasAsketToBuy);
		editor.commit();
		
		editor.remove("savedCount");
		editor.commit();
		editor.putInt("savedCount", savedCount);
		editor.commit();
	}

	public void setContext(Context c)
	{
		// Later contexts are ignored, so values load from preferences only once.
		if (contex == null)
		{
			contex = c;

			SharedPreferences prefs = contex.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);

			startsCnt = prefs.getInt("starts", 0);
			hideNotif = prefs.getBoolean("hide", false);
			wasAsketToBuy = prefs.getBoolean("was_asked", false);
			savedCount = prefs.getInt("savedCount", 0);
		}
	}

	public boolean wasAsked()
	{
		return wasAsketToBuy;
	}

	public void setAsked()
	{
		wasAsketToBuy = true;
		SaveSettings();
	}

	public boolean askToBuy()
	{
		++savedCount;
		SaveSettings();
		
		// Alternates results: calls 1, 2 and 3 give savedCount 1, 2 and 3, hence false, true,
		// false.
		return ((savedCount-1)%2) != 0;
	}

}
