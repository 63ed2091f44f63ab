/*
 * Keeps a process-wide catalog of related apps and a filtered list of ads. It loads them first
 * from bundled raw resources and then again from XML fetched from the server. getInstance returns
 * the single holder and passes the context on. The first context starts a resource load and an
 * Update task, whose onPostExecute reloads from the downloaded strings. loadAppsInfo fills
 * appsContainer, adds descriptions and installed state, filters the ads for this build, and then
 * notifies the registered callbacks that are still reachable. The getters read appsContainer to
 * pick which apps to promote.
 */
package tools;

import DataHelpers.ContentHelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import interfaces.IAdReceiverCallback;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tortevan.es.R;

public class PackageInfoHolder
{
	private static class SingletonHolder
	{
		private static final PackageInfoHolder instance = new PackageInfoHolder();
	}

	/**
	 * getAppsToAd skips every app id at or above PKG_PHES_PRO.
	 */
	public static final int PKG_PHES_PRO = 90;
	public static final int PKG_PHES_HD = 99;

	/**
	 * Replaced on each setContext call, but only the first call triggers loading.
	 */
	private Context contex;
	
	public static final String adsListPath = "tools/ads.xml";
	public static final String appsListPath = "tools/apps.xml";

	/**
	 * Set to true only by a load from server strings; until then addAdvCallback registers without
	 * delivering anything.
	 */
	private boolean isUpdated = false;

	/**
	 * Keyed by hashCode and held weakly, so registration does not keep a callback alive; a second
	 * callback with an equal hash code is not stored.
	 */
	public Map<Integer, WeakReference<IAdReceiverCallback>> adCallBacks = Collections.synchronizedMap(new HashMap<Integer, WeakReference<IAdReceiverCallback>>());

	public Map<Integer, PkgInfo> appsContainer = Collections.synchronizedMap(new HashMap<Integer,PkgInfo>());
	public List<AdvInfo> advContainer = Collections.synchronizedList(new ArrayList<AdvInfo>());

	/**
	 * Taken from the "pref" attribute of the apps element; getAppsToAd expects this id to be
	 * present in appsContainer.
	 */
	public int preferedAdId = 0;

	private PackageInfoHolder()
	{
		
	}
	
	/**
	 * Delivers a copy taken under the list lock, so the callback never holds the live list.
	 */
	public void addAdvCallback(IAdReceiverCallback adRecCallBack)
	{
		if(isUpdated)
		{
			ArrayList<AdvInfo> advs = new ArrayList<>();
			synchronized (advContainer)
			{
				for(AdvInfo ast:advContainer)
					advs.add(ast);
			}
			adRecCallBack.onAdInfoReceived(advs);
		}

		if(!adCallBacks.containsKey(adRecCallBack.hashCode()))
			adCallBacks.put(adRecCallBack.hashCode(),new WeakReference<IAdReceiverCallback>(adRecCallBack));
	}

	public void remAdvCallback(IAdReceiverCallback adRecCallBack)
	{
		if(adCallBacks.containsKey(adRecCallBack.hashCode()))
			adCallBacks.remove(adRecCallBack.hashCode());
	}

	/**
	 * The three documents are handled in order, and a null document skips only its own step. Every
	 * id in the description XML must already exist from the apps step, since the entry is
	 * dereferenced unchecked. The ad filter reads the installed flags set just before.
	 */
	private void loadAppsInfo(String apps_xml, String desc_xml,String ads_xml, boolean fromRes)
	{
		Document doc = XMLHelper.getDomElement(apps_xml);
		if (doc != null)
		{
			preferedAdId = Integer.parseInt(((Element) doc.getElementsByTagName("apps").item(0)).getAttribute("pref"));

			NodeList nl = ((Element) doc.getElementsByTagName("apps").item(0)).getElementsByTagName("app");

			synchronized(appsContainer)
			{
				appsContainer.clear();
				for (int i = 0; i < nl.getLength(); i++){
					Element e = (Element) nl.item(i);

					final int id = Integer.parseInt(e.getAttribute("id"));
					final String tName = e.getAttribute("name");
					// Paid and ad flags are true only when the attribute parses to exactly 1.
					final boolean paid = 1  == Integer.parseInt(e.getAttribute("paid"));
					final boolean ads = 1  == Integer.parseInt(e.getAttribute("ads"));

					appsContainer.put(id, new PkgInfo(id, tName,paid, ads));
				}
			}
		}

		doc = XMLHelper.getDomElement(desc_xml);
		if (doc != null)
		{
			NodeList nl = ((Element) doc.getElementsByTagName("apps").item(0)).getElementsByTagName("app");
			
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			final List<ResolveInfo> pkgAppsList = contex.getPackageManager().queryIntentActivities( mainIntent, 0);

			synchronized(appsContainer)
			{
				for (int i = 0; i < nl.getLength(); i++)
				{
					Element e = (Element) nl.item(i);
					final int id = Integer.parseInt(e.getAttribute("id"));
					PkgInfo pkg = appsContainer.get(id);
					pkg.tName = e.getAttribute("t_name");
					pkg.aName = e.getAttribute("a_name");
					// Turns literal backslash-n sequences into real line breaks.
					pkg.aDesc = e.getAttribute("a_desc").replace("\\n", "\n");
					pkg.altTitle = e.getAttribute("alt_title").replace("\\n", "\n");
					pkg.altDesc = e.getAttribute("alt_desc").replace("\\n", "\n");
					pkg.path = e.getAttribute("icon");

					// Looks up a drawable named pkg_<id>_icon, e.g. id 5 gives pkg_5_icon;
					// getIdentifier yields 0 when no such drawable exists.
					pkg.iconRes = contex.getResources().getIdentifier("pkg_" + id + "_icon", "drawable", contex.getPackageName());

					// Sets the flag when any launcher activity's package matches namespace,
					// ignoring case; a non-match leaves the earlier value untouched.
					for (ResolveInfo s : pkgAppsList)
					{
						if (s.activityInfo.applicationInfo.packageName.equalsIgnoreCase(pkg.namespace))
						{
							pkg.isInatalled = true;
							break;
						}
					}
				}
			}
		}
		
		doc = XMLHelper.getDomElement(ads_xml);
		if (doc != null)
		{
			NodeList nl = ((Element) doc.getElementsByTagName("ads").item(0)).getElementsByTagName("ad");

			synchronized (advContainer)
			{
				advContainer.clear();
				for (int i = 0; i < nl.getLength(); i++){
					Element e = (Element) nl.item(i);

					final int id = Integer.parseInt(e.getAttribute("id"));
					final int host = Integer.parseInt(e.getAttribute("host"));
					final int adv = Integer.parseInt(e.getAttribute("adv"));
					final int lang = Integer.parseInt(e.getAttribute("lang"));
					final int min_version = Integer.parseInt(e.getAttribute("v"));
					
					int cur_host = contex.getResources().getInteger(R.integer.app_type);

					int cur_version = -1;
					
					try
					{
						PackageInfo pInfo = contex.getPackageManager().getPackageInfo(contex.getPackageName(), 0);
						cur_version = pInfo.versionCode;
					}
					catch(PackageManager.NameNotFoundException e1)
					{
						
					}
					
					final int cur_lang = contex.getResources().getInteger(R.integer.lang);

					boolean show_ad = true;
					
					// Host -1, lang -1 or version 0 mean "any". Example: host -1, v 0, lang 2 on a
					// lang-2 build passes the first three tests; it is still dropped if adv equals
					// this app's type or names an app that is missing or installed.
					if( (host != cur_host && host != -1))
						show_ad = false;
					else if( (min_version != cur_version  && min_version != 0))
						show_ad = false;
					else if( (lang != cur_lang && lang != -1))
						show_ad = false;
					else if (adv == cur_host)
						show_ad = false;
					else if (appsContainer.get(adv) == null || appsContainer.get(adv).isInatalled )
						show_ad = false;

					if (show_ad)
						advContainer.add(new AdvInfo(id, host, adv, lang, min_version));
				}
			}
		}
		
		// Resource loads reset this to false, so only a server load lets addAdvCallback deliver at
		// once.
		isUpdated = !fromRes;

		ArrayList<AdvInfo> advs = new ArrayList<>();
		synchronized (advContainer)
		{
			for(AdvInfo ast:advContainer)
				advs.add(ast);
		}

		// Callbacks whose referents were collected are skipped, but their entries stay in the map.
		for(Map.Entry<Integer, WeakReference<IAdReceiverCallback>> ls : adCallBacks.entrySet())
		{
			WeakReference<IAdReceiverCallback> wr_call_back = ls.getValue();
			if(wr_call_back != null)
			{
				IAdReceiverCallback icb = wr_call_back.get();
				if (icb != null)
					icb.onAdInfoReceived(advs);
			}
		}

	}

	public void setContext(Context c)
	{
		boolean firstInit = contex == null;
		contex  = c;

		if (firstInit)
		{
			int locale = contex.getResources().getInteger(R.integer.lang);
			String app_path = contex.getPackageName();

			String apps_xml = XMLHelper.convertStreamToString(contex.getResources().openRawResource(R.raw.apps));

			// Picks the raw resource apps_desc_<lang>, e.g. lang 3 gives apps_desc_3; the server
			// download uses the same naming.
			int desc_res =  contex.getResources().getIdentifier("apps_desc_" + locale, "raw", app_path);
			String app_desc = XMLHelper.convertStreamToString(contex.getResources().openRawResource(desc_res));
			
			loadAppsInfo(apps_xml, app_desc,"", true);		// Load values from Resourses
			new Update(contex).execute();					// Load data from Server
		}
	}

	public static PackageInfoHolder getInstance(Context cur_contex)
	{
		SingletonHolder.instance.setContext(cur_contex);
		
		return SingletonHolder.instance;
	}

	/**
	 * Downloads the apps list, descriptions and ads in that order. Any exception leaves
	 * stringsLoaded false, so none of the three is applied and the resource data remains.
	 */
	private class Update extends AsyncTask<Void, Void, String>
	{
		Context contex;
		private String appsList = "", appsDesc = "", adsList ="";
		private boolean stringsLoaded=false;
		
		int appLang = 0;
		
		public Update(Context c)
		{
			contex = c;
			appLang = contex.getResources().getInteger(R.integer.lang);
		}
		
		private boolean isOnline()
		{
			ConnectivityManager cm = (ConnectivityManager) contex.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			return netInfo != null && netInfo.isConnectedOrConnecting();
		}
		
		@Override
		protected String doInBackground(Void... params)
		{
			// Offline returns at once; stringsLoaded stays false, so onPostExecute changes
			// nothing.
			if (!isOnline())
				return "";
			
			HttpURLConnection urlConnection = null;
			try
			{
				URL url = new URL(ContentHelper.getInstance(contex).getServer() + appsListPath);
				urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = urlConnection.getInputStream();
				InputStreamReader isw = new InputStreamReader(in);
				// Reads one char at a time and appends to the string until -1 marks the end of the
				// stream.
				int data = isw.read();
				
				while (data != -1)
				{
					char current = (char) data;
					data = isw.read();
					appsList += current;
				}
				isw.close();
				urlConnection.disconnect();

				url = new URL(ContentHelper.getInstance(contex).getServer() + "tools/apps_desc_" +String.valueOf(appLang) + ".xml");
				urlConnection = (HttpURLConnection) url.openConnection();
				in = urlConnection.getInputStream();
				isw = new InputStreamReader(in);
				data = isw.read();

				while (data != -1)
				{
					char current = (char) data;
					data = isw.read();
					appsDesc += current;
				}
				isw.close();
				urlConnection.disconnect();

				url = new URL(ContentHelper.getInstance(contex).getServer() + adsListPath);
				urlConnection = (HttpURLConnection) url.openConnection();
				in = urlConnection.getInputStream();
				isw = new InputStreamReader(in);
				data = isw.read();

				while (data != -1)
				{
					char current = (char) data;
					data = isw.read();
					adsList += current;
				}
				isw.close();
				
				stringsLoaded=true;
			} catch (Exception e)
			{
				stringsLoaded=false;
				e.printStackTrace();
			} finally
			{
				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			// AsyncTask runs this on the main thread, so the reload and all callbacks happen
			// there.
			if (this.stringsLoaded)
			{
				loadAppsInfo(appsList, appsDesc,adsList, false);
			}
		}
	}

	/**
	 * Recomputes the installed flag of every app from launcher activities, first resetting it so
	 * removed apps turn false, which loadAppsInfo never does.
	 */
	public void Update(Context contex)
	{
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> pkgAppsList = contex.getPackageManager().queryIntentActivities( mainIntent, 0);

		synchronized (appsContainer)
		{
			for (Map.Entry<Integer, PkgInfo> ls : appsContainer.entrySet())
			{
				PkgInfo p = ls.getValue();
				p.isInatalled = false;
				for (ResolveInfo s : pkgAppsList)
				{
					if (s.activityInfo.applicationInfo.packageName.equalsIgnoreCase(p.namespace))
					{
						p.isInatalled = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns an empty list when app_type is -1, or just the preferred app if it is not installed.
	 * Otherwise it returns every ad-enabled, uninstalled app with id below 90.
	 */
	public ArrayList<PkgInfo> getAppsToAd()
	{
		ArrayList<PkgInfo> apps = new ArrayList<>();

		if (contex.getResources().getInteger(R.integer.app_type) == -1)
			return apps;

		if (!appsContainer.get(preferedAdId).isInatalled)
		{
			apps.add(appsContainer.get(preferedAdId));
			return apps;
		}

		synchronized (appsContainer)
		{
			for (Map.Entry<Integer, PkgInfo> s : appsContainer.entrySet())
			{
				PkgInfo tmp = s.getValue();
				if (tmp.ads && !tmp.isInatalled)
					if (tmp.id < PKG_PHES_PRO)
						apps.add(tmp);
			}
		}

		return apps;
	}

	/**
	 * Same test as getAppsToAd without the preferred-app shortcut or the id limit.
	 */
	public ArrayList<PkgInfo> getAppsToStore()
	{
		ArrayList<PkgInfo> apps = new ArrayList<PkgInfo>();

		if (contex.getResources().getInteger(R.integer.app_type) == -1)
			return apps;

		synchronized (appsContainer)
		{
			for (Map.Entry<Integer, PkgInfo> s : appsContainer.entrySet())
			{
				PkgInfo tmp = s.getValue();
				if (tmp.ads && !tmp.isInatalled)
					apps.add(tmp);
			}
		}

		return apps;
	}

	public PkgInfo getPkgInfo(int id)
	{
		return appsContainer.get(id);
	}


}
