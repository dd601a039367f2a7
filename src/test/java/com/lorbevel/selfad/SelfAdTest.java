/*
 * Robolectric tests that run the ad code against a local HTTP ad server serving files from a data
 * folder. Each test starts a fresh server and points the manager at it through the "selfad.server"
 * system property. They check the more-apps list and its clicks, that ads remain after the server
 * is gone, the details pages built from loaded ads, and that stored ads survive answers that bring
 * no newer apps. Host.setUp and Host.tearDown surround each test.
 */
package com.lorbevel.selfad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorbevel.selfad.activity.AppsActivity;
import com.lorbevel.selfad.adapter.DetailsPageAdapter;
import com.lorbevel.selfad.database.BannerDatabase;
import com.lorbevel.selfad.managers.SelfAdManager;
import com.lorbevel.selfad.managers.elements.Advertisement;
import com.lorbevel.selfad.ui.AppListView;

import net.pelsania.candylabyrinth.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The more-apps screen and its details pages against the ad server stand-in on loopback, and the rules of keeping the ads. */
@RunWith(RobolectricTestRunner.class)
public class SelfAdTest {
    private AdServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        context = RuntimeEnvironment.getApplication();
        serve(Paths.get("stubs/adserver/data"));
    }

    @After
    public void tearDown() {
        Host.tearDown();
        // Null when a test has already stopped the server itself.
        if (server != null) server.stop();
    }

    private void serve(Path data) throws Exception {
        if (server != null) server.stop();
        server = new AdServer(0, data);
        // The manager reads this property on every update, so a new value takes effect at the next
        // load.
        System.setProperty("selfad.server", "http://127.0.0.1:" + server.start() + "/apps/main.php");
    }

    /** Opens the more apps screen and waits until its list has the manager's answer. */
    private AppsActivity openApps() throws Exception {
        AppsActivity apps = Host.start(AppsActivity.class, new Intent(context, AppsActivity.class));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog);
        // Polls every 20 ms for up to 10 seconds, idling the main looper each time so work posted
        // to the main thread can run.
        for (int waited = 0; progress.isShowing() && waited < 10000; waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        return apps;
    }

    /** Loads the ads as AppListView does and waits for the answer. */
    private List<Advertisement> load() throws Exception {
        // Arrays let the anonymous listener write results back; they are set on the manager's
        // loading thread.
        final List<?>[] received = {null};
        final boolean[] done = {false};
        SelfAdManager.OnAdvertisementsReceived listener = new SelfAdManager.OnAdvertisementsReceived() {
            @Override
            public void onAdvertisementReceived(List<Advertisement> advertisements) {
                received[0] = advertisements;
                done[0] = true;
            }
        };
        SelfAdManager.getInstance().registerOnAdvertisementsReceivedListener(listener);
        SelfAdManager.getInstance().loadAdvertisements(context);
        // Waits up to 10 seconds in 20 ms steps; the assert below fails if no answer came.
        for (int waited = 0; !done[0] && waited < 10000; waited += 20) Thread.sleep(20);
        SelfAdManager.getInstance().unRegisterOnAdvertisementsReceivedListener(listener);
        assertTrue(done[0]);
        @SuppressWarnings("unchecked") List<Advertisement> ads = (List<Advertisement>) received[0];
        return ads;
    }

    @Test
    public void moreAppsListsTheServersAppsAndKeepsThemOffline() throws Exception {
        AppsActivity apps = openApps();
        AppListView list = apps.findViewById(R.id.appListView);
        ListAdapter adapter = list.getAdapter();
        // One row beyond the two ads; that row comes first, so position 1 is the first ad.
        assertEquals(1 + 2, adapter.getCount());
        View row = adapter.getView(1, null, list);
        assertEquals("Bubble Farm", ((TextView) row.findViewById(R.id.appName)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.appIcon)).getDrawable());
        // Images are named by the last URL segment and stored under the bannerImages folder.
        assertTrue(Files.exists(context.getFilesDir().toPath().resolve("bannerImages/bubble_2.png")));

        // Position 1 maps to the first ad, so its market link is opened.
        list.performItemClick(row, 1, 0);
        assertEquals("market://details?id=com.example.bubblefarm", shadowOf(apps).getNextStartedActivity().getDataString());
        apps.facebookPressed(null);
        assertEquals(Constants.FACEBOOK_PELSANIA, shadowOf(apps).getNextStartedActivity().getDataString());

        // With the server gone the update fails, so the list must come from the database.
        server.stop();
        server = null;
        apps = openApps();
        list = apps.findViewById(R.id.appListView);
        assertEquals(1 + 2, list.getAdapter().getCount());
        // Item 2 is the second ad after the extra row.
        assertEquals("Rocket Kitten", ((Advertisement) list.getAdapter().getItem(2)).getName());
    }

    @Test
    public void detailsPageShowsTheAdAndItsButtonOpensTheMarket() throws Exception {
        List<Advertisement> ads = load();
        AppsActivity apps = Host.start(AppsActivity.class, new Intent(context, AppsActivity.class));
        ViewPager pager = new ViewPager(apps);
        DetailsPageAdapter adapter = new DetailsPageAdapter(ads, net.pelsania.candylabyrinth.R.layout.selfaddetails);
        assertEquals(2, adapter.getCount());
        View page = (View) adapter.instantiateItem(pager, 0);
        assertTrue(adapter.isViewFromObject(page, page));
        assertEquals("Bubble Farm", ((TextView) page.findViewById(R.id.appName)).getText().toString());
        assertEquals("Pop the bubbles to plant seeds and grow the happiest farm in the valley.",
                ((TextView) page.findViewById(R.id.appDescription)).getText().toString());
        assertNotNull(((ImageView) page.findViewById(R.id.appScreen1)).getDrawable());
        assertNotNull(((ImageView) page.findViewById(R.id.appScreen2)).getDrawable());
        page.findViewById(R.id.appButton).performClick();
        assertEquals("market://details?id=com.example.bubblefarm", shadowOf(apps).getNextStartedActivity().getDataString());
    }

    @Test
    public void storedAdsStayUnlessANewerVersionBringsApps() throws Exception {
        // The first load in a test stores the version and ads of the default data.
        List<Advertisement> first = load();
        assertEquals(2, first.size());
        assertEquals(Arrays.asList("bubble_1.png", "bubble_2.png"),
                Arrays.asList(first.get(0).getScreenshotFiles()[0].getName(), first.get(0).getScreenshotFiles()[1].getName()));
        // Closing and reopening the database shows that the banners and both screenshots are read
        // back from storage.
        BannerDatabase.getInstance(context).close();
        assertEquals(2, BannerDatabase.getInstance(context).getBanners(context).get(0).getAppScreenShots().length);

        // The same version again: the server sends no apps and nothing is replaced.
        assertEquals(2, load().size());

        // A newer version with no apps for this language keeps the stored ones.
        Path empty = Files.createTempDirectory("ads");
        Files.write(empty.resolve("apps.tsv"), Arrays.asList("9", "7\thu\t0\tX\tx\tx\tmarket://x\tx.png\tx.png"));
        // Restarts the server on the new folder; the manager picks it up through the updated
        // property.
        serve(empty);
        List<Advertisement> kept = load();
        assertEquals(2, kept.size());
        assertEquals("Bubble Farm", kept.get(0).getName());
    }
}
