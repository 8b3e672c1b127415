/*
 * Drives HarassDetector.querySync under Robolectric through its lookup order and its timeout
 * branch. setUp initializes the detector for region "IN" and writes a trie dictionary with two
 * numbers under the app's files folder. It then records that file's SHA-256 under both a cloud and
 * a local dictionary name. Each test layers answers in memory cache, disk cache and dictionary,
 * and reads the "source" field to see which one answered. Other tests point the server URL system
 * property at loopback ports that refuse or never reply.
 */
package harass.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calrorix.number.StartDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import config.ServerUrlSetting;
import triedic.TrieDic;

/** The lookup order of HarassDetector.querySync and its timeout branch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HarassDetectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final HarassDetector detector = HarassDetector.getInstance();

    @Before
    public void setUp() throws Exception {
        detector.initAll(app, false, "IN");
        File dictionary = new File(app.getFilesDir(), "extension/in/209901.mdic");
        dictionary.getParentFile().mkdirs();
        // Only 6000000001 (a name) and 6000000002 (a type and counter) are in the dictionary;
        // 6000000003 to 6000000005 are absent, so their answers come from the caches or from
        // nothing.
        TrieDic.write(dictionary, 10001, Map.of("6000000001", "{\"name\":\"Dict Hotel\"}",
                "6000000002", "{\"type\":\"4\",\"counter\":2}"));
        String sha256 = HarassDetectHelper.sha256OfFile(dictionary.getPath());
        HarassDetectHelper.setDicSha256(app, "cloud_in209901.mdic", sha256);
        HarassDetectHelper.setDicSha256(app, "local_in209901.mdic", sha256);
    }

    @After
    public void clearServerUrl() {
        // Clearing the property after every test keeps one test's server address out of the next
        // test.
        System.clearProperty(ServerUrlSetting.PROPERTY);
    }

    /**
     * Every test queries through here with region "IN" and the same fixed array; only the timeout
     * test passes a nonzero timeout.
     */
    private JSONObject query(String number, boolean accessNetwork, int timeoutMs) {
        return detector.querySync(new QueryParams(number, 1, app, "IN"), timeoutMs, accessNetwork,
                new int[] {1}, "IN");
    }

    @Test
    public void answersFromMemoryThenDiskCacheThenDictionary() throws Exception {
        // Network off and both caches still empty, so the dictionary answers: source 2, fromType
        // 3, and the name comes from the dictionary JSON.
        JSONObject dictionary = query("6000000001", false, 0);
        assertEquals(2, dictionary.getInt("source"));
        assertEquals(3, dictionary.getInt("fromType"));
        assertEquals("Dict Hotel", dictionary.getString("name"));

        DiskCacheHelper.getInstance(app).saveResult("6000000001", "{\"data\":{\"name\":\"Disk Hotel\"}}");
        // The disk entry saved just before wins over the dictionary even with network allowed,
        // giving source 1 and validFlag 1.
        JSONObject disk = query("6000000001", true, 0);
        assertEquals(1, disk.getInt("source"));
        assertEquals(1, disk.getInt("validFlag"));

        HarassDetector.putMemoryCache("6000000001", new JSONObject("{\"data\":{\"name\":\"Mem Hotel\"}}"));
        // A memory entry for the same number now wins over the disk entry, giving source 0.
        assertEquals(0, query("6000000001", true, 0).getInt("source"));

        DiskCacheHelper.getInstance(app).saveResult("6000000003", "{\"data\":{\"name\":\"Old Hotel\"}}");
        // Raw SQL sets every DiskCache row's valid column to 2, and a lookup with network off
        // still returns the disk entry, now with validFlag 2.
        DiskCacheHelper.getInstance(app).getDatabase().execSQL("UPDATE DiskCache SET valid = 2");
        JSONObject expired = query("6000000003", false, 0);
        assertEquals(1, expired.getInt("source"));
        assertEquals(2, expired.getInt("validFlag"));
    }

    @Test
    public void whiteListedNumbersAreNotLookedUpOnline() throws Exception {
        // Loopback port 1 normally refuses connections, so any online attempt fails at once
        // instead of waiting.
        System.setProperty(ServerUrlSetting.PROPERTY, "http://127.0.0.1:1");
        assertNotEquals("none", query("6000000004", true, 0).getString("message"));
        WhiteListHelper.getInstance(app).addToWhiteList("6000000005");
        // The same setup gives "none" only once the number has been added to the white list.
        assertEquals("none", query("6000000005", true, 0).optString("message"));
    }

    @Test
    public void aLateServerGivesTheLocalAnswerFlaggedAsTimedOut() throws Exception {
        StartDriver.presentValidatedNetwork(app);
        // The detector is initialized again with true after a validated network is presented, so
        // this query may go online.
        detector.initAll(app, true, "IN");
        // The socket accepts no connection, but its backlog lets the client connect and then wait
        // for a reply that never comes, so the 300 ms timeout decides the result.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty(ServerUrlSetting.PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            long start = System.currentTimeMillis();
            JSONObject answer = query("6000000002", true, 300);
            // The call must return well within 5 s, flagged as timed out and carrying the
            // dictionary's answer for 6000000002 (source 2, type "4").
            assertTrue(System.currentTimeMillis() - start < 5000);
            assertTrue(answer.getBoolean("timeOutFlag"));
            assertEquals(2, answer.getInt("source"));
            assertEquals("4", answer.getString("type"));
        }
    }
}
