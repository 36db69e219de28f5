/*
 * Drives MainActivity under Robolectric against a local ApiServer that holds three channels and
 * four apps and is started before and stopped after each test. launch builds the activity and
 * pumps the main looper through waitUntil until both lists have adapters and the shared progress
 * dialog is down, since HTTP answers come back from other threads. The helpers text and select
 * read a row's text and switch tabs through the bottom bar. The tests then check tab visibility
 * and titles, what each channel type opens, the filtering of installed apps, the empty text, the
 * menu intents and the Back dialog; Start and PushTest reuse launch, text and waitUntil.
 */
package com.peldafen.livecricscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** The main screen (start, both tabs, opening a channel, bottom bar, menu, Back) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Play Store page for this package: the rate intent must open it and the shared text must
     * end with it.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.peldafen.livecricscore";
    ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Channel rows 0, 1 and 2 have the types url, video (vid "vid-7") and audio that the tap
        // test uses. ApiServer sends only apps whose account equals the request's tag and whose
        // package differs from its pid; once com.sampleapps.installed is installed, the tests
        // expect Football Scores alone. Other paths are served as files of src/main/res/drawable.
        server = new ApiServer(new JSONArray()
                .put(new JSONObject("{title:'Match Centre',icon:'',id:'1',detail:'Scores',vid:'',type:'url'}"))
                .put(new JSONObject("{title:'Highlights',icon:'',id:'2',detail:'Best moments',vid:'vid-7',type:'video'}"))
                .put(new JSONObject("{title:'Radio',icon:'',id:'3',detail:'Audio',vid:'',type:'audio'}")),
                new JSONArray()
                .put(app("Football Scores", "com.sampleapps.football", "sampleapps"))
                .put(app("Installed", "com.sampleapps.installed", "sampleapps"))
                .put(app("Other Account", "com.other.app", "otheraccount"))
                .put(app("Asking App", "com.sampleapps.livecricscore", "sampleapps")),
                new File("src/main/res/drawable"));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static JSONObject app(String name, String packageName, String account) throws Exception {
        return new JSONObject().put("id", "1").put("name", name).put("package_name", packageName)
                .put("link", "https://example.org/" + packageName).put("image", "").put("live", "1").put("account", account);
    }

    /** Runs the main looper until done: loopj answers on it from its own threads. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // A 10-second limit makes a condition that never holds fail with "timed out" instead of
        // hanging the run.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idle runs every task now queued on the main looper, including responses that other
            // threads have posted.
            shadowOf(Looper.getMainLooper()).idle();
            // The 20 ms pause gives those threads time to post before the next check.
            Thread.sleep(20);
        }
    }

    static MainActivity launch() throws InterruptedException {
        // setup takes the activity through create, start, postCreate, resume and visible, which
        // sends both requests.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition dereferences the static progressDialog, so it must exist by the time both
        // adapters are set.
        waitUntil(() -> activity.cricketVideosList.getAdapter() != null && activity.allAppsGrid.getAdapter() != null
                && !DialogHelper.progressDialog.isShowing());
        return activity;
    }

    static String text(AdapterView<?> list, int position) {
        // A null convertView makes the adapter inflate a new row, so the text doesn't depend on
        // what the list has laid out.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /**
     * Going through setSelectedItemId runs the bar's selection listener, as a user's tap would.
     */
    static void select(MainActivity activity, int tab) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
    }

    @Test
    public void startShowsMoreAppsAndHidesTheBannerWithoutAd() throws Exception {
        // More Apps is the starting tab; no ad loads here, so the banner is expected GONE.
        MainActivity activity = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals("More Apps", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.allAppsGrid.getVisibility());
        assertEquals(View.GONE, activity.bannerAd.getVisibility());
    }

    @Test
    public void liveCricketListsTheChannelsBehindAProgressDialog() throws Exception {
        MainActivity activity = launch();
        // Three rows, in the server's order.
        assertEquals(3, activity.cricketVideosList.getAdapter().getCount());
        assertEquals("Match Centre", text(activity.cricketVideosList, 0));
        assertEquals("Highlights", text(activity.cricketVideosList, 1));
        // The latest dialog is the shared progress dialog, so the loading was shown behind it.
        assertSame(DialogHelper.progressDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tappingAChannelOpensTheScreenOfItsType() throws Exception {
        MainActivity activity = launch();
        select(activity, R.id.action_cricket);
        ShadowActivity shadow = shadowOf(activity);

        // Row 0 is the url channel; the details screen reads AppSettings, so building it from the
        // intent still shows the stored title and detail.
        tap(activity, 0);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(SingleLinkDetailsActivity.class.getName(), intent.getComponent().getClassName());
        SingleLinkDetailsActivity details = Robolectric.buildActivity(SingleLinkDetailsActivity.class, intent).setup().get();
        assertEquals("Match Centre", ((TextView) details.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Scores", ((TextView) details.findViewById(R.id.txt_detail)).getText().toString());

        tap(activity, 1);
        intent = shadow.getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The player's content view is the WebView itself, so it is child 0 of
        // android.R.id.content.
        WebView webView = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/vid-7", shadowOf(webView).getLastLoadedUrl());

        // The audio row starts nothing, yet the dialog shown for the tap must be dismissed again.
        tap(activity, 2);
        assertNull(shadow.getNextStartedActivity());
        assertFalse(DialogHelper.progressDialog.isShowing());
    }

    private static void tap(MainActivity activity, int row) {
        ListView list = activity.cricketVideosList;
        // performItemClick with the row as both position and id runs the list's
        // OnItemClickListener as a real tap would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The dialog must be up straight after the click, before any queued work runs; idling then
        // lets the posted handling finish.
        assertTrue(DialogHelper.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moreAppsLeavesOutInstalledAppsAndOpensTheLinkOfACell() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.sampleapps.installed";
        // Installing the package in the shadow PackageManager before launch is what makes the app
        // drop it from the grid.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        MainActivity activity = launch();
        assertEquals(1, activity.allAppsGrid.getAdapter().getCount());
        assertEquals("Football Scores", text(activity.allAppsGrid, 0));
        assertEquals(View.GONE, activity.noItemsText.getVisibility());

        // performClick on a row view runs AppAdapter's listener, which starts the VIEW intent for
        // that item's link.
        activity.allAppsGrid.getAdapter().getView(0, null, activity.allAppsGrid).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/com.sampleapps.football", intent.getDataString());
    }

    @Test
    public void noAppsShowsTheEmptyTextOnTheMoreAppsTab() throws Exception {
        // The server keeps this very JSONArray, so emptying it in place makes all/app.php answer
        // with no apps.
        while (server.apps.length() > 0) {
            server.apps.remove(0);
        }
        MainActivity activity = launch();
        // The empty text shows on More Apps, hides on Live Cricket and returns with More Apps.
        assertEquals(View.VISIBLE, activity.noItemsText.getVisibility());
        assertEquals("No More Applications", activity.noItemsText.getText().toString());
        select(activity, R.id.action_cricket);
        assertEquals(View.GONE, activity.noItemsText.getVisibility());
        select(activity, R.id.action_schedules);
        assertEquals(View.VISIBLE, activity.noItemsText.getVisibility());
    }

    @Test
    public void bottomBarSwitchesTabsAndTitle() throws Exception {
        MainActivity activity = launch();
        select(activity, R.id.action_cricket);
        assertEquals(View.VISIBLE, activity.cricketVideosList.getVisibility());
        assertEquals(View.GONE, activity.allAppsGrid.getVisibility());
        assertEquals("Live Cricket", activity.getSupportActionBar().getTitle());
        select(activity, R.id.action_schedules);
        assertEquals(View.GONE, activity.cricketVideosList.getVisibility());
        assertEquals(View.VISIBLE, activity.allAppsGrid.getVisibility());
        // With apps present, the empty text stays gone on the More Apps tab.
        assertEquals(View.GONE, activity.noItemsText.getVisibility());
        assertEquals("More Apps", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void optionsMenuRatesAndShares() throws Exception {
        MainActivity activity = launch();
        // clickMenuItem sends the item through the activity's options-menu handling.
        shadowOf(activity).clickMenuItem(R.id.rate_app);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE_PAGE, rate.getDataString());

        shadowOf(activity).clickMenuItem(R.id.share_app);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser, so the share intent itself is in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_PAGE));
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        MainActivity activity = launch();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No only closes the dialog; the looper is idled so the dismissal takes effect before the
        // checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Yes finishes the activity through DialogHelper's cast of its context to Activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
