/*
 * Robolectric tests that drive the ad SDK the way the app does. AdtAds.init runs before each test,
 * placement adds placements to the loaded shell config, and listener callbacks are recorded as
 * strings in events. waitFor polls events until enough have arrived, and each test then asserts on
 * the exact list, so the order of callbacks matters. reset clears the MobileAds fill flag and
 * reloads the config with AdConfigHelper.load, so placements, hosts and ttl changed by one test do
 * not reach the next.
 */
package com.jalvivan.photo.pe.naam.likhe;

import static com.jalvivan.photo.pe.naam.likhe.Screens.editor;
import static com.jalvivan.photo.pe.naam.likhe.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.Callback;
import com.norlanex.mdt.sdk.ad.bannerad.BannerAdListener;
import com.norlanex.mdt.sdk.ad.interactivead.InteractiveAdListener;
import com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd;
import com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener;
import com.norlanex.mdt.sdk.ad.nativead.NativeAd;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdListener;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;
import com.norlanex.mdt.sdk.ad.videoad.VideoAdListener;
import com.norlanex.mdt.sdk.bean.AdInfo;
import com.norlanex.mdt.sdk.shell.AdConfigHelper;
import com.norlanex.mdt.sdk.util.IOUtil;
import com.pelderix.ads.AdConfig;
import com.pelderix.ads.AdMobBannerAd;
import com.pelderix.ads.ConfigKeys;
import com.pelderix.ads.FacebookBannerAd;
import com.pelderix.ads.InteractiveAd;
import com.pelderix.ads.MoPubBannerAd;
import com.pelderix.ads.ShellConfig;
import com.pelderix.ads.Placement;
import com.pelderix.ads.VideoAdManager;
import com.sun.net.httpserver.HttpServer;
import com.vungle.warren.Vungle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;

/** The ad jobs B1-B6 through the SDK front as the app calls it, and the app's ad branches. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    /** Every listener event of one ad, as "ready", "fail:<code>", "close", "finish:<completed>". */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Each test starts with the SDK initialised on a fresh Activity and with no callback.
     */
    @Before
    public void init() {
        AdtAds.init(Robolectric.buildActivity(Activity.class).get(), "YOUR_ADT_APP_KEY", null);
    }

    /**
     * MobileAds.noFill is cleared here because several tests set it. Vungle.noFill is put back by
     * the one test that sets it.
     */
    @After
    public void reset() throws Exception {
        MobileAds.noFill = false;
        AdConfigHelper.load(RuntimeEnvironment.getApplication());
    }

    /**
     * Blocks through Screens.waitFor until at least count events exist. It does not check what
     * they are, so callers assert on the content afterwards.
     */
    private void waitEvents(int count) {
        waitFor(() -> events.size() >= count);
    }

    /** Adds a placement to the loaded config; units are network/unit-id pairs in priority order. */
    static AdConfig placement(int id, int type, String... units) {
        AdConfig config = new AdConfig();
        config.setId(id);
        config.setType(type);
        Map<String, Placement> map = new HashMap<>();
        // units is read in pairs, and an odd length throws ArrayIndexOutOfBoundsException on the
        // last index. Units are keyed by label, so a repeated label keeps only its last unit id.
        for (int i = 0; i < units.length; i += 2) {
            Placement unit = new Placement();
            unit.setLabel(units[i]);
            unit.setType(units[i + 1]);
            // Priority is the pair's array index. For example,
            // ("1","admob-unit","2","facebook-unit") gives label 1 priority 0 and label 2 priority
            // 2.
            unit.setPriority(i);
            map.put(units[i], unit);
        }
        config.setPlacements(map);
        // A copy of the map is put back with setAdConfigsById, and the new config replaces any
        // config already stored under id.
        ShellConfig shell = AdConfigHelper.getShellConfig(null);
        Map<Integer, AdConfig> adConfigs = new HashMap<>(shell.getAdConfigsById());
        adConfigs.put(id, config);
        shell.setAdConfigsById(adConfigs);
        return config;
    }

    /**
     * Records ready, click and fail:<code> in events. The AdInfo is ignored.
     */
    private NativeAdListener nativeListener() {
        return new NativeAdListener() {
            @Override public void onADReady(AdInfo adInfo) { events.add("ready"); }
            @Override public void onADClick(AdInfo adInfo) { events.add("click"); }
            @Override public void onADFail(String code) { events.add("fail:" + code); }
        };
    }

    /**
     * Same as nativeListener, with close added for the interstitial's dismissal.
     */
    private InterstitialAdListener interstitialListener() {
        return new InterstitialAdListener() {
            @Override public void onADReady() { events.add("ready"); }
            @Override public void onADClick() { events.add("click"); }
            @Override public void onADFail(String code) { events.add("fail:" + code); }
            @Override public void onADClose() { events.add("close"); }
        };
    }

    /** B1, B2, B3, A2, A3: the splash gets onSuccess, shows the bound native ad, its start button goes through the interstitial, and the menu shows the shared native ad. */
    @Test
    public void splashInitNativeAndInterstitial() throws Exception {
        // Cleared so that the wait below only passes once the splash has stored a native ad of its
        // own.
        AppConstants.nativeAdInfo = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.native_ad_container);
        // The splash must have bound one native view, readied its interstitial and shared its ad
        // through AppConstants before the checks run.
        waitFor(() -> container.getChildCount() == 1 && splash.interstitialAd.isReady() && AppConstants.nativeAdInfo != null);
        NativeAdView view = (NativeAdView) container.getChildAt(0);
        // The NativeAdView's last child is expected to be AdMob's UnifiedNativeAdView, with the
        // app's ad layout two levels inside it.
        View admob = view.getChildAt(view.getChildCount() - 1);
        assertTrue(admob instanceof UnifiedNativeAdView);
        View ad = ((ViewGroup) ((ViewGroup) admob).getChildAt(0)).getChildAt(0);
        // The title view the app's layout holds must be the one registered on the NativeAdView,
        // and the media view must hold exactly one child.
        assertTrue(ad.findViewById(R.id.ad_title) == view.getTitleView() && view.getMediaView().getChildCount() == 1);
        splash.findViewById(R.id.iv_start).performClick();
        // With the interstitial ready, the start button only finishes the splash after the ad is
        // closed, so the test waits for that.
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The menu is built from the splash's own intent, so it shows the native ad the splash
        // stored.
        StartActivity menu = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        assertTrue(((ViewGroup) menu.findViewById(R.id.native_ad_container)).getChildAt(0) instanceof NativeAdView);
    }

    /** B1: without its config file the SDK reports onError with the reason, on the main thread. */
    @Test
    public void initWithoutConfig() throws Exception {
        // Assets come from the system Resources, which do not contain the app's adt_config.json.
        Context noAssets = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public AssetManager getAssets() { return Resources.getSystem().getAssets(); }
        };
        // The SDK reaches the assets through getApplicationContext, which this Activity redirects
        // to noAssets.
        Activity activity = new Activity() {
            @Override public Context getApplicationContext() { return noAssets; }
        };
        AdtAds.init(activity, "YOUR_ADT_APP_KEY", new Callback() {
            @Override public void onSuccess() { events.add("success"); }
            @Override public void onError(String reason) {
                // The event records whether the callback ran on the main looper, followed by the
                // reason. The assertion needs true and the file name.
                events.add((Looper.myLooper() == Looper.getMainLooper()) + " " + reason);
            }
        });
        waitEvents(1);
        assertTrue(events.get(0), events.get(0).matches("true .*adt_config.json.*"));
    }

    /** B2: an unknown placement fails 2009; a no-fill unit fails over to the next network; a lone no-fill unit fails 2001 and the next load runs again. */
    @Test
    public void nativeFailures() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 9999 is not in the config. The failure arrives before loadAd returns, since the
        // assertion follows without waiting.
        NativeAd unknown = new NativeAd(context, "9999");
        unknown.setListener(nativeListener());
        unknown.loadAd(context);
        assertEquals("[fail:2009]", events.toString());

        // A type 1 placement with two units, tried in pair order.
        placement(9001, 1, "1", "admob-unit", "2", "facebook-unit");
        MobileAds.noFill = true;
        NativeAd twoNetworks = new NativeAd(context, "9001");
        twoNetworks.setListener(nativeListener());
        twoNetworks.loadAd(context);
        // The second event is ready: the first unit gets no fill, so the ad comes from the second
        // network.
        waitEvents(2);
        assertEquals("ready", events.get(1));
        // Binding the loaded ad to a view that only has a title still adds exactly one child.
        NativeAdView view = new NativeAdView(context);
        view.setTitleView(new android.widget.TextView(context));
        view.setNativeAd(twoNetworks);
        assertEquals(1, view.getChildCount());

        // 4421 comes from the loaded config and is not added here.
        NativeAd lone = new NativeAd(context, "4421");
        lone.setListener(nativeListener());
        lone.loadAd(context);
        waitEvents(3);
        // The second loadAd runs only after the first has failed. It fails the same way and is not
        // rejected as an overlapping load.
        lone.loadAd(context);
        waitEvents(4);
        assertEquals("[fail:2001, fail:2001]", events.subList(2, 4).toString());
    }

    /** A27, B3 in the editor: its native ad is the one SavedActivity shows; an editor button with a ready ad runs its action on close. */
    @Test
    public void editorAds() throws Exception {
        AppConstants.nativeAdInfo = null;
        MainActivity editor = editor();
        // The editor must have readied its add-text interstitial and stored a native ad before the
        // button is tapped.
        waitFor(() -> editor.addTextAd.isReady() && AppConstants.nativeAdInfo != null);
        editor.findViewById(R.id.iv_addtext).performClick();
        // AddText is started only once the interstitial closes, so the test waits for it.
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        assertEquals(AddText.class.getName(),
                shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // PATH points to a file that does not exist. The check is only that the screen still
        // builds and shows the ads.
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class,
                new Intent(editor, SavedActivity.class).putExtra("PATH", "/none.png")).setup().get();
        ViewGroup container = saved.findViewById(R.id.native_ad_container);
        assertTrue(container.getChildAt(0) instanceof NativeAdView);
        // The banner view is hidden here, while the native container holds the shared ad.
        assertEquals(View.GONE, saved.findViewById(R.id.adView).getVisibility());
    }

    /** B3: an interstitial placement the config lacks fails with 2009. */
    @Test
    public void unknownInterstitialPlacement() {
        Context context = RuntimeEnvironment.getApplication();
        // As with NativeAd, the failure is recorded before loadAd returns.
        InterstitialAd unknown = new InterstitialAd(context, "9999");
        unknown.setListener(interstitialListener());
        unknown.loadAd(context);
        assertEquals("[fail:2009]", events.toString());
    }

    /** B4: a rewarded video gets ready, finishes completed after show, and a no-fill network fails. */
    @Test
    public void rewardedVideo() throws Exception {
        placement(9101, 2, "1", "admob-video");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // VideoAdManager is a single instance, and its listener is registered for each placement
        // id.
        VideoAdManager videos = VideoAdManager.getInstance();
        videos.setListener("9101", new VideoAdListener() {
            @Override public void onADReady(String pid) { events.add("ready:" + pid); }
            @Override public void onADFail(String code) { events.add("fail:" + code); }
            @Override public void onADClick(String pid) { events.add("click"); }
            @Override public void onAdFinish(String pid, boolean completed) { events.add("finish:" + pid + ":" + completed); }
        });
        videos.load(activity, "9101", null);
        waitEvents(1);
        assertTrue(videos.isReady("9101"));
        // The finish event carries true for a completed view.
        videos.show(activity, "9101");
        waitEvents(2);
        assertEquals("[ready:9101, finish:9101:true]", events.toString());
        // With no fill on the only unit, the next load fails with 2001.
        MobileAds.noFill = true;
        videos.load(activity, "9101", null);
        waitEvents(3);
        assertEquals("fail:2001", events.get(2));
    }

    /** B4: a unit that loads after the ones above it failed is ready at once, and so is a loaded unit when the last one fails. */
    @Test
    public void rewardedVideoSettles() throws Exception {
        AdConfigHelper.getShellConfig(null).setTtl(0);
        placement(9102, 2, "1", "admob-v2", "2", "facebook-v2");
        placement(9103, 2, "1", "admob-v3", "2", "facebook-v3", "4", "vungle-v3");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobileAds.noFill = true;
        Vungle.noFill = true;
        // try/finally puts Vungle.noFill back, because reset only clears MobileAds.noFill.
        try {
            for (String pid : new String[] {"9102", "9103"}) {
                VideoAdManager.getInstance().load(activity, pid, null);
                // Each placement must become ready, 9102 through its second unit and 9103 through
                // its third.
                waitFor(() -> VideoAdManager.getInstance().isReady(pid));
            }
        } finally {
            Vungle.noFill = false;
        }
    }

    /** B5: each banner adds its view to the RelativeLayout and reports ready; a wrong container gives its code. */
    @Test
    public void banners() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdConfig config = placement(9201, 0, "1", "banner-unit");
        BannerAdListener listener = new BannerAdListener() {
            @Override public void onADReady() { events.add("ready"); }
            @Override public void onADFail(String code) { events.add("fail:" + code); }
            @Override public void onADClick() { events.add("click"); }
        };
        // Three separate boxes, so each banner's view can be counted on its own.
        RelativeLayout[] boxes = {new RelativeLayout(activity), new RelativeLayout(activity), new RelativeLayout(activity)};
        new AdMobBannerAd(boxes[0], config, "banner-unit", listener).loadAndShow(activity, 320, 50);
        new MoPubBannerAd(boxes[1], config, "banner-unit", listener).loadAndShow(activity, 320, 50);
        new FacebookBannerAd(boxes[2], config, "banner-unit", listener).loadAndShow(activity, 320, 50);
        waitEvents(3);
        assertEquals("[ready, ready, ready]", events.toString());
        for (RelativeLayout box : boxes) {
            assertEquals(1, box.getChildCount());
        }
        // These failures are asserted without waiting, so all four fail before loadAndShow
        // returns. A LinearLayout container gives 2004 and a null container gives 2011.
        new AdMobBannerAd(new LinearLayout(activity), config, "banner-unit", listener).loadAndShow(activity, 320, 50);
        new MoPubBannerAd(new LinearLayout(activity), config, "banner-unit", listener).loadAndShow(activity, 320, 50);
        new FacebookBannerAd(null, config, "banner-unit", listener).loadAndShow(activity, 320, 50);
        new AdMobBannerAd(null, config, "banner-unit", listener).loadAndShow(activity, 320, 50);
        assertEquals("[fail:2004, fail:2004, fail:2011, fail:2011]", events.subList(3, 7).toString());
    }

    /** B6: own-network units send their campaign request to the config's ad server; its failure moves the waterfall on. */
    @Test
    public void ownNetworkCampaigns() throws Exception {
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port, which is read back below with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read as gzip, so a body that is not gzip-compressed makes
            // GZIPInputStream throw inside the handler.
            String body = new String(IOUtil.readInputStream(new GZIPInputStream(exchange.getRequestBody())), "UTF-8");
            // Records the path and the pid digits. A body containing "pid":"9301" becomes "/cl
            // 9301"; a body with no pid on one line is kept whole.
            requests.add(exchange.getRequestURI().getPath() + " " + body.replaceAll(".*\"pid\":\"(\\d+)\".*", "$1"));
            // Every campaign request gets a 404 with no body, so the own-network unit always
            // fails.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            Map<ConfigKeys, String> hosts = new HashMap<>();
            // The sdk host key points the campaign requests at the local server.
            hosts.put(ConfigKeys.sdk, "http://127.0.0.1:" + server.getAddress().getPort());
            AdConfigHelper.getShellConfig(null).setHosts(hosts);
            Context context = RuntimeEnvironment.getApplication();
            // Each placement puts a label 0 unit with an empty unit id ahead of an AdMob unit.
            placement(9301, 4, "0", "", "1", "admob-unit");
            InterstitialAd interstitial = new InterstitialAd(context, "9301");
            interstitial.setListener(interstitialListener());
            interstitial.loadAd(context);
            placement(9302, 1, "0", "", "1", "admob-unit");
            NativeAd nativeAd = new NativeAd(context, "9302");
            nativeAd.setListener(nativeListener());
            nativeAd.loadAd(context);
            // Both ads are ready because the 404 moved each waterfall on to its AdMob unit.
            waitEvents(2);
            assertEquals("[ready, ready]", events.toString());
            // Placement 9303 has no other unit to fall back to, so it fails with 2001.
            InteractiveAd interactive = new InteractiveAd(context, placement(9303, 3), new InteractiveAdListener() {
                @Override public void onADReady() { events.add("ready"); }
                @Override public void onADFail(String code) { events.add("fail:" + code); }
            });
            interactive.load(context);
            waitEvents(3);
            assertEquals("fail:2001", events.get(2));
            // The TreeSet sorts the requests and drops repeats, so the order of arrival and any
            // retries do not affect the check.
            assertEquals("[/cl 9301, /cl 9302, /cl 9303]", new TreeSet<>(requests).toString());
        } finally {
            // The server is stopped in finally so its port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
