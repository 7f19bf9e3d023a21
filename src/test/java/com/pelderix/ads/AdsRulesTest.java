/*
 * Starts a loopback HTTP server on a daemon thread for the whole class. It redirects /moved to
 * /img and /loop to itself, sends 204 for paths without /img, and sends 304 to a request carrying
 * the ETag it issued. Any other /img path gets a 200 with that ETag and a ten-minute max-age.
 * Every request's path and If-None-Match value go into the shared requests log, which the cache,
 * preload and impression tests count, so some tests remove or clear entries they have used. The
 * other tests build AdConfig, Placement and Campaign objects by hand and call the ad classes
 * directly.
 */
package com.pelderix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.norlanex.mdt.sdk.ad.nativead.AdIconView;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;
import com.norlanex.mdt.sdk.common.runtime.net.PublicKeyPin;
import com.norlanex.mdt.sdk.util.FileUtil;
import com.norlanex.mdt.sdk.util.IOUtil;
import com.vungle.warren.LoadAdCallback;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

/** The rules the ad jobs rest on (JOBS.md B7): unit order and timeouts, the file cache and preloads, pins, impressions, adapter callbacks and text helpers. */
@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

    /** Request line plus If-None-Match of every request the local test server got. */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Bound to port 0 so the system picks a free port; closing it after the class makes accept
     * fail and ends the server loop.
     */
    private static ServerSocket server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Listens on the loopback address only, with a backlog of 50 for connections waiting while
        // one is served.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + server.getLocalPort();
        Thread thread = new Thread(() -> {
            // One connection at a time: the request is read, answered and the socket closed before
            // the next accept, and any error on a connection is dropped so the loop keeps going.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String request = in.readLine();
                    String etag = "";
                    // Headers are read up to the blank line; the last If-None-Match wins, and
                    // substring(14) drops the 14 characters of the header name and its colon,
                    // matched case-sensitively.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        etag = line.startsWith("If-None-Match:") ? line.substring(14).trim() : etag;
                    }
                    // Each entry is the path, a space and the ETag, so a plain request logs as
                    // "/img " with a trailing space, and the tests match that exactly.
                    requests.add(request.split(" ")[1] + " " + etag);
                    // Stylesheets point at each other: a path containing a.css gets a body that
                    // refers to b.css, and any other .css path refers back to a.css, forming a
                    // cycle; every non-CSS path gets abc.
                    String body = !request.contains(".css") ? "abc" : "p{background:url(" + (request.contains("a.css") ? "b" : "a") + ".css)}";
                    // The checks run in order: /moved and /loop redirect first, then paths without
                    // /img get 204, then ETag "e1" gets 304, and only then is the 200 sent; so
                    // /img/a.css is served as a 200 because it contains /img.
                    String reply = request.contains("/moved") ? "302 Found\r\nLocation: " + base + "/img\r\n\r\n"
                            : request.contains("/loop") ? "302 Found\r\nLocation: " + base + "/loop\r\n\r\n"
                            : !request.contains("/img") ? "204 No Content\r\n\r\n"
                            : etag.equals("\"e1\"") ? "304 Not Modified\r\n\r\n"
                            : "200 OK\r\nETag: \"e1\"\r\nCache-Control: public, max-age=600\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
                    // Connection: close goes just before the blank line that ends the headers, so
                    // clients read to the end of the stream; bodies never contain that blank-line
                    // sequence, so only the header end is changed.
                    socket.getOutputStream().write(("HTTP/1.1 " + reply).replace("\r\n\r\n", "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                } catch (Exception ignored) {
                }
            }
        });
        // A daemon thread, so a loop blocked in accept never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    /** Waits up to ten seconds for the condition. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 polls of 20 ms make the ten seconds; on timeout it simply returns, and the caller's
        // next assertion is what fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * waterfallOrder reads getNetworkType back as the label, while the type is "unit-" plus the
     * label.
     */
    private static Placement unit(String network, int priority) {
        Placement placement = new Placement();
        placement.setLabel(network);
        placement.setType("unit-" + network);
        placement.setPriority(priority);
        return placement;
    }

    /** Default order is by ascending priority with the own network as a null entry; weighted order draws every unit once, never a zero weight first. */
    @Test
    public void waterfallOrder() {
        AdConfig config = new AdConfig();
        Map<String, Placement> units = new HashMap<>();
        units.put("8", unit("8", 3));
        units.put("1", unit("1", 1));
        units.put("0", unit("0", 2));
        config.setPlacements(units);
        // Ascending priority gives "1" (priority 1), then "0" (priority 2), which comes back as
        // null, then "8" (priority 3).
        List<Placement> order = AdLog.getDefaultPlacements(null, config);
        assertEquals("1", order.get(0).getNetworkType());
        assertNull(order.get(1));
        assertEquals("8", order.get(2).getNetworkType());
        // With no weights set, the weighted order is null rather than a list.
        assertNull(AdLog.getSortedPlacements(null, config, null));
        // After setWeights(1), all three entries come back exactly once, in an order the test does
        // not fix.
        config.setWeights(1);
        List<Placement> weighted = AdLog.getSortedPlacements(null, config, null);
        assertEquals(3, weighted.size());
        assertTrue(weighted.contains(null) && weighted.contains(units.get("1")) && weighted.contains(units.get("8")));
        // Twenty draws are made, because one draw could pick the positive key by chance; keys
        // weighted 0 must lose every time while a positive weight exists.
        for (int i = 0; i < 20; i++) {
            Map<String, Integer> weights = new HashMap<>();
            weights.put("never", 0);
            weights.put("always", 2);
            weights.put("zero", 0);
            assertEquals("always", DeviceInfo.pickWeightedKey(weights));
        }
    }

    /** Units whose loads the test answers itself; every event of the load is recorded. */
    private static class Units extends WaterfallHost<BaseAd> {
        /**
         * Synchronized, since the test reads it while a load may still be adding to it from
         * another thread.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final List<BaseAd> ads = new ArrayList<>();

        Units(int count) {
            AdConfig config = new AdConfig();
            config.setId(4490);
            init(RuntimeEnvironment.getApplication(), config, 4);
            for (int i = 0; i < count; i++) {
                // Each unit is an anonymous BaseAd of type "0" whose index is its position, so
                // events name units by index.
                ads.add(new BaseAd() {
                    @Override public String getAdType() { return "0"; }
                });
                ads.get(i).setIndex(i);
            }
        }

        @Override protected void onUnitClicked(BaseAd unit) { events.add("click:" + unit.getIndex()); }
        /**
         * The same list is returned on every load, so a second load prepares the same units again.
         */
        @Override protected List<BaseAd> fetchAds(Context context, AdConfig config) { return ads; }
        @Override protected void reportError(String error) { events.add("fail:" + error); }
        @Override protected void onFinished(BaseAd unit) { events.add("ready:" + unit.getIndex()); }
        @Override protected void prepare(BaseAd unit) { events.add("prepare:" + unit.getIndex()); }
    }

    /** A unit passed over by its timeout that then loads wins, and its timeouts end with that load; a load with no units fails 2009 and can run again. */
    @Test
    public void unitTimeouts() throws Exception {
        int timeout = AdLoaderManager.unitTimeoutSeconds;
        // The unit timeout is a static shared by every loader, so it is lowered to one second here
        // and restored in finally.
        AdLoaderManager.unitTimeoutSeconds = 1;
        try {
            Units units = new Units(2);
            // Trace: unit 0 is prepared, and after its one-second timeout unit 1 is prepared;
            // finishing unit 0 at 1.5 s still reports ready:0. The second load prepares both
            // again, none finishes, and it fails with 2001. The extra 1.2 s shows that no late
            // event follows.
            units.load();
            Thread.sleep(1500);
            units.finishUnit(units.ads.get(0));
            units.load();
            await(() -> units.events.contains("fail:2001"));
            Thread.sleep(1200);
            assertEquals("[prepare:0, prepare:1, ready:0, prepare:0, prepare:1, fail:2001]", units.events.toString());
        } finally {
            AdLoaderManager.unitTimeoutSeconds = timeout;
        }
        // With no units, await gives each load up to ten seconds to report its 2009 before the
        // next load starts.
        Units none = new Units(0);
        none.load();
        await(() -> none.events.size() == 1);
        none.load();
        await(() -> none.events.size() == 2);
        assertEquals("[fail:2009, fail:2009]", none.events.toString());
    }

    /** A download keeps its headers; max-age is raised to one hour; a re-fetch is conditional and a 304 keeps the file; a redirect is valid through its target. */
    @Test
    public void fileCacheValidity() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "adcache");
        dir.mkdirs();
        String img = base + "/img";
        // The first download is a plain GET, so its log entry has no ETag; the cache key passed is
        // the MD5 of the URL.
        File file = HttpFileCache.getInstance().downloadFile(img, dir, CacheKeyUtil.md5(img));
        assertEquals("abc", new String(IOUtil.toBytes(file), "UTF-8"));
        assertTrue(CacheValidator.checkCache(dir, img));
        // The second download of the same URL sends If-None-Match "e1", gets 304, and returns the
        // same file.
        assertEquals(file, HttpFileCache.getInstance().downloadFile(img, dir, CacheKeyUtil.md5(img)));
        String moved = base + "/moved";
        // /moved is asked without an ETag and redirected to /img, which is then asked
        // conditionally, so the already cached /img file comes back.
        assertEquals(file, HttpFileCache.getInstance().downloadFile(moved, dir, CacheKeyUtil.md5(moved)));
        // Tracker hits from the impression test share the log and may land at any time, so they
        // are removed before the exact four-request check.
        requests.removeIf(r -> r.startsWith("/imp"));
        assertEquals("[/img , /img \"e1\", /moved , /img \"e1\"]", requests.subList(0, 4).toString());
        assertTrue(CacheValidator.checkCache(dir, moved));
        File header = FileUtil.getHeaderFile(dir, img);
        JSONObject stored = new JSONObject(new String(IOUtil.toBytes(header), "UTF-8"));
        // The request time is moved back 30 minutes, past the server's 600-second max-age but
        // inside one hour, so the entry stays valid; moved back two hours, it is not.
        stored.put("request_time", String.valueOf(System.currentTimeMillis() - 30 * 60000));
        IOUtil.writeToFile(stored.toString().getBytes("UTF-8"), header);
        assertTrue(CacheValidator.checkCache(dir, img));
        stored.put("request_time", String.valueOf(System.currentTimeMillis() - 2 * 3600000));
        IOUtil.writeToFile(stored.toString().getBytes("UTF-8"), header);
        assertFalse(CacheValidator.checkCache(dir, img));
        // Aging only the /img header also makes /moved invalid, so the redirect's validity is
        // judged from its target's entry.
        assertFalse(CacheValidator.checkCache(dir, moved));
        assertFalse(CacheValidator.checkCache(dir, base + "/never-fetched"));
        String loop = base + "/loop";
        assertNull(HttpFileCache.getInstance().downloadFile(loop, dir, CacheKeyUtil.md5(loop)));
        // downloadFile gives up on the self-redirect and returns null after 21 requests: the first
        // one plus 20 redirects.
        assertEquals(21, Collections.frequency(requests, "/loop "));
    }

    /** A slot of one good URL preloads; one met while five runs are active waits for a later pass; stylesheets that refer to each other are read once each. */
    @Test
    public void preloads() throws Exception {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        PreloadManager preloads = PreloadManager.getInstance();
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        // A second server that is never read from: requests to it get no reply, so the five URLs
        // added to it keep five preload runs busy.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            for (int i = 0; i < 5; i++) {
                preloads.addUrls("busy" + i, Collections.singleton(new URL("http://127.0.0.1:" + silent.getLocalPort() + "/" + i)));
            }
            preloads.startPendingTasks();
            // The callback is registered before the slot's URL is added, so the slot's first
            // result reaches it.
            preloads.addCallback("slot", new PreloadManager.TaskCallback() {
                @Override public void onError(String error) { results.add("error:" + error); }
                @Override public void onFinished(boolean done) { results.add("finished:" + done); }
            });
            preloads.addUrls("slot", Collections.singleton(new URL(base + "/img?slot")));
            preloads.startPendingTasks();
        }
        // Each poll calls startPendingTasks again, since the pending slot only starts on a later
        // pass; a single finished:true shows it ran once and succeeded.
        await(() -> {
            preloads.startPendingTasks();
            return !results.isEmpty();
        });
        assertEquals("[finished:true]", results.toString());
        // a.css refers to b.css and b.css back to a.css; exactly one request for b.css shows the
        // cycle is not followed again.
        WebResourceCache.preloadResources(RuntimeEnvironment.getApplication(), Collections.singletonList(base + "/img/a.css"));
        assertEquals(1, Collections.frequency(requests, "/img/b.css "));
        // Cleared so tests that run later count only their own requests.
        requests.clear();
    }

    /** A pin is the Base64 SHA-256 of the public key, equal whether built from the certificate or its text; a wrong length is refused. */
    @Test
    public void publicKeyPin() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // The JDK's own cacerts store supplies real certificates; loading it with a null password
        // skips the store's integrity check.
        store.load(new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts"), null);
        List<String> aliases = Collections.list(store.aliases());
        Certificate first = store.getCertificate(aliases.get(0));
        PublicKeyPin pin = new PublicKeyPin(first);
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(first.getPublicKey().getEncoded())), pin.toString());
        // The text form is accepted with a trailing newline and gives an equal pin.
        assertEquals(pin, new PublicKeyPin(pin.toString() + "\n"));
        assertEquals(pin.hashCode(), new PublicKeyPin(pin.toString()).hashCode());
        assertNotEquals(pin, new PublicKeyPin(store.getCertificate(aliases.get(1))));
        try {
            // 20 bytes is the wrong length for a SHA-256 digest, which is 32 bytes, so the
            // constructor must throw IllegalArgumentException.
            new PublicKeyPin(Base64.getEncoder().encodeToString(new byte[20]));
            fail("a 20-byte pin was taken");
        } catch (IllegalArgumentException expected) {
        }
    }

    /** Impressions are counted per day, placement and campaign and their trackers are called; capped campaigns are the ones sent as cids. */
    @Test
    public void impressionCap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdConfig config = new AdConfig();
        config.setId(4427);
        // Each round makes a new Campaign and displays it twice. The asserted counts show a
        // repeated display of the same object adds no impression and no tracker call: two rounds
        // give 2 impressions, and campaign 77 is capped at maxImpr 2.
        config.setMaxImpr(2);
        ArrayList<String> trackers = new ArrayList<>(Collections.singletonList(base + "/imp"));
        for (int i = 0; i < 2; i++) {
            Campaign campaign = new Campaign();
            campaign.setCampaignId("77");
            campaign.setImpTrackers(trackers);
            assertEquals("[]", AdRequestLoader.getInstance().getCidsByPid(context, config).toString());
            ImpressionManager.getInstance().display(context, campaign, "4427");
            ImpressionManager.getInstance().display(context, campaign, "4427");
        }
        assertEquals("[77]", AdRequestLoader.getInstance().getCidsByPid(context, config).toString());
        // Raising the cap to 3 leaves the two counted impressions under it, so no campaign is
        // capped.
        config.setMaxImpr(3);
        assertEquals("[]", AdRequestLoader.getInstance().getCidsByPid(context, config).toString());
        // With an impression interval of 3600 seconds set, campaign 77 counts as capped again even
        // under maxImpr 3.
        config.setImpressionInterval(3600);
        assertEquals("[77]", AdRequestLoader.getInstance().getCidsByPid(context, config).toString());
        // Tracker hits may arrive after display returns, so the log is polled for up to two
        // seconds before the exact count of 2 is checked.
        for (int i = 0; i < 100 && Collections.frequency(requests, "/imp ") < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, Collections.frequency(requests, "/imp "));
    }

    /** An AdMob native view without its ad leaves the publisher view alone; registered twice, it stays bound as it was. */
    @Test
    public void admobNativeView() {
        Context context = RuntimeEnvironment.getApplication();
        NativeAdView view = new NativeAdView(context);
        view.setAdIconView(new AdIconView(context));
        view.addView(new TextView(context));
        // With a null ad, registerView must leave the publisher's TextView as the first child.
        new AdmobNativeAdView(context, null, new UnifiedNativeAdView(context)).registerView(view);
        assertTrue(view.getChildAt(0) instanceof TextView);
        view.setPadding(4, 4, 4, 4);
        // Registering the same bound view twice must leave a single child whose own first child
        // keeps the padding of 4 set on the publisher view.
        AdmobNativeAdView bound = new AdmobNativeAdView(context, new UnifiedNativeAd(), new UnifiedNativeAdView(context));
        bound.registerView(view);
        bound.registerView(view);
        assertEquals(1, view.getChildCount());
        assertEquals(4, ((ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).getPaddingLeft());
    }

    /** A failed Vungle init reaches the load callback as a load error. */
    @Test
    public void vungleInitFailure() {
        List<String> errors = new ArrayList<>();
        // Only the init callback's onError is driven; the unit id and the cause's message must
        // reach the load callback's onError, and onAdLoad must never be called.
        new VungleInitCallback(new VungleAdapter(new AdConfig(), "vungle-unit", false, null), new LoadAdCallback() {
            @Override public void onAdLoad(String id) { errors.add("loaded"); }
            @Override public void onError(String id, Throwable cause) { errors.add(id + ": " + cause.getMessage()); }
        }).onError(new IllegalStateException("no network"));
        assertEquals("[vungle-unit: no network]", errors.toString());
    }

    /** JsonEscaper, UnicodeUnescaper, TemplateFormatter and ValueParser on their edge cases. */
    @Test
    public void textRules() throws Exception {
        assertEquals("", JsonEscaper.escape(null));
        String text = "a\n\"b\" C:\\x\r\t";
        // The escaped text is put inside a JSON string literal and parsed back, so quote,
        // backslash, newline, carriage return and tab must all survive unchanged.
        assertEquals(text, new JSONObject("{\"v\":\"" + JsonEscaper.escape(text) + "\"}").getString("v"));

        char[] escaped = "x caf\\u00E9\\t\\\\\\q".toCharArray();
        assertEquals("café\t\\q", UnicodeUnescaper.unescape(escaped, 2, escaped.length - 2));
        try {
            // g is not a hex digit, so the four-digit escape is refused with
            // IllegalArgumentException.
            UnicodeUnescaper.unescape("\\u00g1".toCharArray(), 0, 6);
            fail("a malformed escape was taken");
        } catch (IllegalArgumentException expected) {
        }

        Map<String, Object> user = new HashMap<>();
        user.put("name", "A$1\\");
        Map<String, Object> values = new HashMap<>();
        values.put("user", user);
        values.put("unit", unit("1", 5));
        Pattern named = Pattern.compile("[{]([^{}]+)[}]");
        // Dotted keys walk into nested values, and unit.priority reads the placement's priority 5.
        // $ and backslash in a value are inserted literally, and an unknown key or a missing
        // nested field leaves its placeholder as written.
        assertEquals("Hi A$1\\, 5 {missing} {user.age}",
                TemplateFormatter.format(named, "Hi {user.name}, {unit.priority} {missing} {user.age}", values));
        // With a null value map, the template comes back unchanged.
        assertEquals("{0}", TemplateFormatter.format(named, "{0}", null));

        // Type names are matched as primitives, short wrapper or class names, and fully qualified
        // names.
        assertEquals(42, ValueParser.parseValue("int", "42"));
        // "yes" is not "true", so it parses to false rather than failing.
        assertEquals(Boolean.FALSE, ValueParser.parseValue("Boolean", "yes"));
        // A char takes the first character of the text; empty text gives null.
        assertEquals('a', ValueParser.parseValue("char", "abc"));
        assertNull(ValueParser.parseValue("char", ""));
        assertNull(ValueParser.parseValue("int", null));
        // An unsupported type gives null rather than an exception.
        assertNull(ValueParser.parseValue("java.util.Date", "1"));
        // A value beyond the range of long must still parse as a BigInteger.
        assertEquals(new BigInteger("12345678901234567890"), ValueParser.parseValue("BigInteger", "12345678901234567890"));
        assertEquals(BigInteger.TEN, ValueParser.parseValue("java.math.BigInteger", "10"));
        // BigDecimal equality depends on scale, so this checks that 1.50 keeps its two decimal
        // places.
        assertEquals(new BigDecimal("1.50"), ValueParser.parseValue("java.math.BigDecimal", "1.50"));
        try {
            // A fraction given for a long must throw NumberFormatException, not be truncated to 1.
            ValueParser.parseValue("long", "1.5");
            fail("1.5 was taken as a long");
        } catch (NumberFormatException expected) {
        }
    }
}
