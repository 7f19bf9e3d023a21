package com.pelderix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.norlanex.mdt.sdk.common.runtime.net.PublicKeyPin;
import com.norlanex.mdt.sdk.util.FileUtil;
import com.norlanex.mdt.sdk.util.IOUtil;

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
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** The rules the ad jobs rest on (JOBS.md B7): unit order, the file cache, pins, impressions and text helpers. */
@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

    /** Request line plus If-None-Match of every request the local test server got. */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static ServerSocket server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + server.getLocalPort();
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String request = in.readLine();
                    String etag = "";
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        etag = line.startsWith("If-None-Match:") ? line.substring(14).trim() : etag;
                    }
                    requests.add(request.split(" ")[1] + " " + etag);
                    String reply = request.contains("/moved") ? "302 Found\r\nLocation: " + base + "/img\r\n\r\n"
                            : !request.contains("/img") ? "204 No Content\r\n\r\n"
                            : etag.equals("\"e1\"") ? "304 Not Modified\r\n\r\n"
                            : "200 OK\r\nETag: \"e1\"\r\nCache-Control: public, max-age=600\r\nContent-Length: 3\r\n\r\nabc";
                    socket.getOutputStream().write(("HTTP/1.1 " + reply).replace("\r\n\r\n", "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                } catch (Exception ignored) {
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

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
        List<Placement> order = AdLog.getDefaultPlacements(null, config);
        assertEquals("1", order.get(0).getNetworkType());
        assertNull(order.get(1));
        assertEquals("8", order.get(2).getNetworkType());
        assertNull(AdLog.getSortedPlacements(null, config, null));
        config.setWeights(1);
        List<Placement> weighted = AdLog.getSortedPlacements(null, config, null);
        assertEquals(3, weighted.size());
        assertTrue(weighted.contains(null) && weighted.contains(units.get("1")) && weighted.contains(units.get("8")));
        for (int i = 0; i < 20; i++) {
            Map<String, Integer> weights = new HashMap<>();
            weights.put("never", 0);
            weights.put("always", 2);
            weights.put("zero", 0);
            assertEquals("always", DeviceInfo.pickWeightedKey(weights));
        }
    }

    /** A download keeps its headers; max-age is raised to one hour; a re-fetch is conditional and a 304 keeps the file; a redirect is valid through its target. */
    @Test
    public void fileCacheValidity() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "adcache");
        dir.mkdirs();
        String img = base + "/img";
        File file = HttpFileCache.getInstance().downloadFile(img, dir, CacheKeyUtil.md5(img));
        assertEquals("abc", new String(IOUtil.toBytes(file), "UTF-8"));
        assertTrue(CacheValidator.checkCache(dir, img));
        assertEquals(file, HttpFileCache.getInstance().downloadFile(img, dir, CacheKeyUtil.md5(img)));
        String moved = base + "/moved";
        assertEquals(file, HttpFileCache.getInstance().downloadFile(moved, dir, CacheKeyUtil.md5(moved)));
        requests.removeIf(r -> r.startsWith("/imp"));
        assertEquals("[/img , /img \"e1\", /moved , /img \"e1\"]", requests.subList(0, 4).toString());
        assertTrue(CacheValidator.checkCache(dir, moved));
        File header = FileUtil.getHeaderFile(dir, img);
        JSONObject stored = new JSONObject(new String(IOUtil.toBytes(header), "UTF-8"));
        stored.put("request_time", String.valueOf(System.currentTimeMillis() - 30 * 60000));
        IOUtil.writeToFile(stored.toString().getBytes("UTF-8"), header);
        assertTrue(CacheValidator.checkCache(dir, img));
        stored.put("request_time", String.valueOf(System.currentTimeMillis() - 2 * 3600000));
        IOUtil.writeToFile(stored.toString().getBytes("UTF-8"), header);
        assertFalse(CacheValidator.checkCache(dir, img));
        assertFalse(CacheValidator.checkCache(dir, moved));
        assertFalse(CacheValidator.checkCache(dir, base + "/never-fetched"));
    }

    /** A pin is the Base64 SHA-256 of the public key, equal whether built from the certificate or its text; a wrong length is refused. */
    @Test
    public void publicKeyPin() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts"), null);
        List<String> aliases = Collections.list(store.aliases());
        Certificate first = store.getCertificate(aliases.get(0));
        PublicKeyPin pin = new PublicKeyPin(first);
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(first.getPublicKey().getEncoded())), pin.toString());
        assertEquals(pin, new PublicKeyPin(pin.toString() + "\n"));
        assertEquals(pin.hashCode(), new PublicKeyPin(pin.toString()).hashCode());
        assertNotEquals(pin, new PublicKeyPin(store.getCertificate(aliases.get(1))));
        try {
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
        config.setMaxImpr(2);
        ArrayList<String> trackers = new ArrayList<>(Collections.singletonList(base + "/imp"));
        for (int i = 0; i < 2; i++) {
            Ad2 campaign = new Ad2();
            campaign.setCampaignId("77");
            campaign.setImpTrackers(trackers);
            assertEquals("[]", AdRequestLoader.getInstance().getCidsByPid(context, config).toString());
            ImpressionManager.getInstance().display(context, campaign, "4427");
            ImpressionManager.getInstance().display(context, campaign, "4427");
        }
        assertEquals("[77]", AdRequestLoader.getInstance().getCidsByPid(context, config).toString());
        config.setMaxImpr(3);
        assertEquals("[]", AdRequestLoader.getInstance().getCidsByPid(context, config).toString());
        config.setImpressionInterval(3600);
        assertEquals("[77]", AdRequestLoader.getInstance().getCidsByPid(context, config).toString());
        for (int i = 0; i < 100 && Collections.frequency(requests, "/imp ") < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, Collections.frequency(requests, "/imp "));
    }

    /** JsonEscaper, UnicodeUnescaper, TemplateFormatter and ValueParser on their edge cases. */
    @Test
    public void textRules() {
        assertEquals("", JsonEscaper.escape(null));
        assertEquals("a\\n\\\"b\\\"", JsonEscaper.escape("a\n\"b\""));

        char[] escaped = "x caf\\u00E9\\t\\\\\\q".toCharArray();
        assertEquals("café\t\\q", UnicodeUnescaper.unescape(escaped, 2, escaped.length - 2));
        try {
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
        assertEquals("Hi A$1\\, 5 {missing} {user.age}",
                TemplateFormatter.format(named, "Hi {user.name}, {unit.priority} {missing} {user.age}", values));
        assertEquals("{0}", TemplateFormatter.format(named, "{0}", null));

        assertEquals(42, ValueParser.parseValue("int", "42"));
        assertEquals(Boolean.FALSE, ValueParser.parseValue("Boolean", "yes"));
        assertEquals('a', ValueParser.parseValue("char", "abc"));
        assertNull(ValueParser.parseValue("char", ""));
        assertNull(ValueParser.parseValue("int", null));
        assertNull(ValueParser.parseValue("java.util.Date", "1"));
        assertEquals(new BigInteger("12345678901234567890"), ValueParser.parseValue("BigInteger", "12345678901234567890"));
        try {
            ValueParser.parseValue("long", "1.5");
            fail("1.5 was taken as a long");
        } catch (NumberFormatException expected) {
        }
    }
}
