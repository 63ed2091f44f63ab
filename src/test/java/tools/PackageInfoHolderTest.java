package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import backend.BackendServer;

import interfaces.IAdReceiverCallback;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app catalogue: bundled lists, the server's lists, ads filtered, apps to store and to advertise. */
@RunWith(RobolectricTestRunner.class)
public class PackageInfoHolderTest {
    private final List<List<AdvInfo>> received = new ArrayList<>();
    /** Held here: the holder keeps its listeners weakly. */
    private final IAdReceiverCallback listener = ads -> received.add(ads);

    private static TreeSet<Integer> ids(List<PkgInfo> apps) {
        TreeSet<Integer> s = new TreeSet<>();
        for (PkgInfo p : apps) s.add(p.id);
        return s;
    }

    private static ResolveInfo launcher(String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        return ri;
    }

    @Test
    public void bundledListsLoadThenTheServersReplaceThemAndAdsAreFiltered() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher("tortevan.es.winter"));

        // a holder of its own: the app's singleton may have loaded in an earlier test
        Constructor<PackageInfoHolder> c = PackageInfoHolder.class.getDeclaredConstructor();
        c.setAccessible(true);
        PackageInfoHolder h = c.newInstance();
        h.addAdvCallback(listener);
        h.setContext(app);

        // bundled: 1 (this app, no ads), 2 (installed), 3, 90 (pro)
        assertNull(h.getPkgInfo(5));
        assertEquals("Spring Frames", h.getPkgInfo(3).aName);
        assertEquals("market://details?id=tortevan.es.springframes", h.getPkgInfo(3).marketLink);
        assertEquals(new TreeSet<>(List.of(3, 90)), ids(h.getAppsToStore()));
        // the preferred app (2) is installed, so every app with ads, not installed, below the pro ids
        assertEquals(new TreeSet<>(List.of(3)), ids(h.getAppsToAd()));
        assertEquals(1, received.size());
        assertEquals(0, received.get(0).size());

        Until.done(() -> received.size() == 2);
        assertEquals("Beach Photo", h.getPkgInfo(5).aName);
        assertEquals(new TreeSet<>(List.of(3, 5, 90)), ids(h.getAppsToStore()));
        // ads 1 (installed app), 4 (other app type), 5 (other language), 6 (other version),
        // 7 (this app), 8 (unknown app) are left out
        TreeSet<Integer> ads = new TreeSet<>();
        for (AdvInfo a : received.get(1)) ads.add(a.id);
        assertEquals(new TreeSet<>(List.of(2, 3, 9)), ads);

        // uninstalled, the app is offered again
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(main, "tortevan.es.winter");
        h.Update(app);
        assertEquals(new TreeSet<>(List.of(2, 3, 5, 90)), ids(h.getAppsToStore()));
        assertEquals(new TreeSet<>(List.of(2)), ids(h.getAppsToAd()));
    }
}
