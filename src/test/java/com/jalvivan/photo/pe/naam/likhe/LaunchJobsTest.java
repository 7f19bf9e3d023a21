/*
 * Drives the launch path under Robolectric, from the launcher intent through the splash, the start
 * menu, the exit wall and the intro, to the editor. Each screen is built by hand: a tap records
 * the next started intent on the activity's shadow, and a helper checks that intent's target and
 * builds the activity from it. The helpers chain (launch, menu, create, editor) so each test
 * replays the real order of screens. Before each test the AppDataManager singleton is reset by
 * reflection and the shared app list is emptied, so cached state from one test cannot reach the
 * next; after each test it waits for any list load to end.
 */
package com.jalvivan.photo.pe.naam.likhe;

import static com.jalvivan.photo.pe.naam.likhe.Screens.contentServer;
import static com.jalvivan.photo.pe.naam.likhe.Screens.handBack;
import static com.jalvivan.photo.pe.naam.likhe.Screens.idle;
import static com.jalvivan.photo.pe.naam.likhe.Screens.tapItem;
import static com.jalvivan.photo.pe.naam.likhe.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.gms.ads.MobileAds;
import com.jalvivan.photo.pe.naam.likhe.Utils.AppDataManager;
import com.jalvivan.photo.pe.naam.likhe.apps.AppListLoader;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.jalvivan.photo.pe.naam.likhe.model.AppItem;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs A1-A6: splash, main menu, exit wall, first-launch intro and help. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    /**
     * One content server runs for the whole class; it starts before the first test and stops after
     * the last.
     */
    @ClassRule
    public static final TestRule server = contentServer();
    private Application app;

    /**
     * Returns the shared singletons to the state of a fresh install: no list, nothing loaded or
     * loading, and the manager enabled.
     */
    @Before
    public void freshManager() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The grant is placed on the shadow application before any screen is built, so permission
        // checks made during set-up already see it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDataManager manager = AppDataManager.getInstance();
        // Each pair names a private field of the manager and its new value. A null entry sets the
        // field to null; any other entry is parsed with Boolean.valueOf. The result is apps
        // cleared, loaded and loading false, and enabled true. A name that matches no declared
        // field makes getDeclaredField throw NoSuchFieldException, and set-up fails.
        for (String[] f : new String[][]{{"apps", null}, {"loaded", "false"}, {"loading", "false"}, {"enabled", "true"}}) {
            Field field = AppDataManager.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            // Field.set unboxes the Boolean when the field is a primitive boolean, so the same
            // call serves both kinds of field.
            field.set(manager, f[1] == null ? null : Boolean.valueOf(f[1]));
        }
        // Clears the static list that a finished load fills, so a grid filled in an earlier test
        // does not carry over.
        AppConstants.appList = new ArrayList<>();
        // the splash's 10 s progress task must not hold up the serial AsyncTask queue after a test
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Waits up to 20 s for a list load the test started, so that load cannot land during the next
     * test's reset.
     */
    @After
    public void settle() {
        waitFor(() -> !AppDataManager.getInstance().isLoading());
    }

    /**
     * Two entries saved as the cached list make the grids show 2 items, not the 3 that a load
     * through the content server yields.
     */
    private static ArrayList<AppItem> promoApps() {
        return new ArrayList<>(Arrays.asList(new AppItem("Name Card Maker", "com.example.namecard", ""),
                new AppItem("Hindi Shayari", "com.example.shayari", "")));
    }

    /**
     * Resolving the launcher intent first proves the manifest names the splash as the launcher
     * activity. The splash is then built with that same intent.
     */
    private SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * Takes the oldest intent the activity started off the shadow's queue, so a second call
     * returns the one after it, and null once none are left.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Launch, then the start button with no interstitial ready (no fill): the menu. */
    private StartActivity menu() {
        // With noFill set, the start button finds no interstitial and goes straight on. The
        // finally block clears it even when an assertion fails, so no later test starts with it
        // set.
        MobileAds.noFill = true;
        try {
            SplashActivity splash = launch();
            splash.findViewById(R.id.iv_start).performClick();
            Intent next = nextStarted(splash);
            assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
            // The splash must finish as it hands over to the menu.
            assertTrue(splash.isFinishing());
            return Robolectric.buildActivity(StartActivity.class, next).setup().get();
        } finally {
            MobileAds.noFill = false;
        }
    }

    /**
     * Taps Create and builds the editor from the intent that was started; the menu must finish on
     * the way.
     */
    private MainActivity create(StartActivity menu) {
        menu.findViewById(R.id.createArt).performClick();
        Intent next = nextStarted(menu);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(menu.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Clearing first launch before the menu is reached makes Create open an editor that stays
     * open. In a5 the flag stays as the reset left it, and the editor hands over to the intro
     * instead.
     */
    private MainActivity editor() {
        AppDataManager.getInstance().init(app);
        AppDataManager.getInstance().setFirstLaunch(false);
        return create(menu());
    }

    /**
     * With two cached apps, the grid fills at once while the start button stays hidden, and item 1
     * opens the market page of the second package. The bar is then seen part way (above 0, below
     * 100, start still hidden). Once start shows, the bar reads exactly 100 and is gone.
     */
    @Test
    public void a1LaunchCountsProgressShowsGridAndStartButton() {
        AppListLoader.getInstance().save(AppConstants.appListKey, promoApps());
        SplashActivity splash = launch();
        RoundCornerProgressBar bar = splash.findViewById(R.id.processProgressBar);
        View start = splash.findViewById(R.id.iv_start);
        assertEquals(View.GONE, start.getVisibility());

        GridView grid = splash.findViewById(R.id.adView);
        assertEquals(2, grid.getAdapter().getCount());
        tapItem(grid, 1);
        assertEquals(Uri.parse("market://details?id=com.example.shayari"), nextStarted(splash).getData());

        // The order matters: waiting on the bar first proves a middle value is observed before the
        // button appears.
        waitFor(() -> bar.getProgress() > 0);
        assertTrue(bar.getProgress() < 100 && start.getVisibility() == View.GONE);
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        assertEquals(100f, bar.getProgress(), 0f);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, start.getVisibility());
    }

    /**
     * With no cached list, the splash grid has no adapter at first. Once the manager's load ends,
     * both the loader's cache and AppConstants.appList hold 3 items, and the first item's package
     * matches the first promo entry.
     */
    @Test
    public void noCachedListManagerLoadsAndCachesIt() {
        SplashActivity splash = launch();
        assertNull(((GridView) splash.findViewById(R.id.adView)).getAdapter());
        waitFor(() -> !AppDataManager.getInstance().isLoading());
        ArrayList<AppItem> cached = AppListLoader.getInstance().load(AppConstants.appListKey);
        assertEquals(3, cached.size());
        assertEquals("com.example.namecard", cached.get(0).getPackageName());
        assertEquals(3, AppConstants.appList.size());
    }

    @Test
    public void a2StartButtonOpensMenu() {
        // Every check lives in menu(); the test passes if the start button opens StartActivity and
        // the splash finishes.
        menu();
    }

    @Test
    public void a3MainMenuCreateRateUsAndGrid() {
        // The cached list makes the menu's grid show 2 items.
        AppListLoader.getInstance().save(AppConstants.appListKey, promoApps());
        StartActivity menu = menu();
        assertEquals(2, ((GridView) menu.findViewById(R.id.adView)).getAdapter().getCount());
        tapItem(menu.findViewById(R.id.adView), 0);
        assertEquals(Uri.parse("market://details?id=com.example.namecard"), nextStarted(menu).getData());

        menu.findViewById(R.id.rateUs).performClick();
        // Rate us targets the market page of the app's own package.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), nextStarted(menu).getData());

        // no market app: the https page opens instead
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        // A fake browser becomes the only resolver of the https page. checkActivities(true) then
        // makes a start fail for any intent that nothing resolves, so the market intent now fails
        // and the screen must fall back to the web page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        menu.findViewById(R.id.rateUs).performClick();
        assertEquals(web.getData(), nextStarted(menu).getData());
        // A grid item falls back the same way, to the https page of its own package.
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.namecard"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, browser);
        tapItem(menu.findViewById(R.id.adView), 0);
        assertEquals(page.getData(), nextStarted(menu).getData());

        // After all the taps, the menu's Create button must still open the editor.
        create(menu);
    }

    /**
     * Back on the caller must start the exit wall for a result, with request code 15000. The wall
     * is built from that request's intent, so its result can later be handed back against the same
     * request.
     */
    private AppWall openWall(Activity caller) {
        caller.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(15000, request.requestCode);
        return Robolectric.buildActivity(AppWall.class, request.intent).setup().get();
    }

    @Test
    public void a4BackOpensExitWallYesExitsNoStays() {
        StartActivity menu = menu();
        // Waiting for the list load makes the wall's dialog grid hold the 3 loaded items.
        waitFor(() -> !AppDataManager.getInstance().isLoading());
        AppWall wall = openWall(menu);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(3, ((GridView) dialog.findViewById(R.id.adView)).getAdapter().getCount());
        // No finishes the wall with RESULT_CANCELED; the caller, given that result, stays open.
        dialog.findViewById(R.id.btnNo).performClick();
        assertTrue(wall.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wall).getResultCode());
        handBack(menu, wall.getIntent(), wall);
        assertFalse(menu.isFinishing());

        // Yes finishes the wall with result code -15, and the caller that receives it finishes
        // too.
        wall = openWall(menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(-15, shadowOf(wall).getResultCode());
        assertTrue(wall.isFinishing());
        handBack(menu, wall.getIntent(), wall);
        assertTrue(menu.isFinishing());

        // The editor reacts to the same yes result by finishing.
        MainActivity main = editor();
        wall = openWall(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        handBack(main, wall.getIntent(), wall);
        assertTrue(main.isFinishing());
    }

    /**
     * Checks that the intent targets the intro and carries the given CALLER extra. It then walks
     * both slides: Next moves the pager to page 1, and Done finishes the intro.
     */
    private IntroActivity openIntro(Activity caller, String expectedCaller) {
        Intent intent = nextStarted(caller);
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(expectedCaller, intent.getStringExtra("CALLER"));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        assertEquals(2, intro.getSlides().size());
        intro.findViewById(R.id.next).performClick();
        // Runs the posted work before the pager's current page is read.
        idle();
        assertEquals(1, intro.getPager().getCurrentItem());
        intro.findViewById(R.id.done).performClick();
        assertTrue(intro.isFinishing());
        return intro;
    }

    /**
     * On first launch the editor finishes at once and starts the intro with CALLER "INTRO". Done
     * there clears the first-launch flag and starts the editor again, and this editor stays open
     * and starts nothing.
     */
    @Test
    public void a5FirstLaunchShowsIntroThenEditor() {
        MainActivity first = create(menu());
        assertTrue(first.isFinishing());
        IntroActivity intro = openIntro(first, "INTRO");
        assertFalse(AppDataManager.getInstance().isFirstLaunch());
        Intent editor = nextStarted(intro);
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());

        MainActivity next = Robolectric.buildActivity(MainActivity.class, editor).setup().get();
        assertFalse(next.isFinishing());
        assertNull(nextStarted(next));
    }

    /**
     * With first launch already cleared, the help button opens the intro with CALLER "HELP". Done
     * only closes it: nothing is started and the flag stays cleared.
     */
    @Test
    public void a6HelpOpensIntroAndDoneOnlyCloses() {
        MainActivity main = editor();
        main.findViewById(R.id.iv_hindi).performClick();
        IntroActivity intro = openIntro(main, "HELP");
        assertNull(nextStarted(intro));
        assertFalse(AppDataManager.getInstance().isFirstLaunch());
    }
}
