/*
 * Calls the number service through NumberServiceClient.bind as a client app would, backed by one
 * LookupServer shared by the whole class. The server is created in the first setUp and stopped in
 * stopServer. Every setUp restores the server URL property, presents a validated network and turns
 * the online switch on, because single tests change those. Tests compare service answers and
 * uploads with what the NumberBook on the server holds. They read the engine's getSource to see
 * which layer answered.
 */
package com.oplus.number.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.calrorix.number.StartDriver;
import com.calrorix.number.entrys.RecognitionNumber;
import com.calrorix.number.entrys.RequestData;
import com.calrorix.number.service.INumCallback;
import com.calrorix.number.service.INumberService;
import com.calrorix.number.service.NumberServiceClient;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import config.ServerUrlSetting;
import data.PendingUploads;
import lookupserver.LookupServer;
import lookupserver.NumberBook;
import number.engine.NumberEngineManager;

/** J2, J3, J5, J6 (clearCache) through the NumberService binder, the engine and the lookup server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class OplusNumberEngineTest {
    /**
     * Static so one server and book serve every test; null means not started yet.
     */
    private static LookupServer server;
    private static NumberBook book;
    private final Application app = RuntimeEnvironment.getApplication();
    private INumberService service;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new LookupServer(0).start();
            book = NumberBook.load().register(server);
        }
        // Set again before each test because one test points the property at an unreachable
        // address.
        System.setProperty(ServerUrlSetting.PROPERTY, server.getUrl());
        StartDriver.presentValidatedNetwork(app);
        StartDriver.setOnlineSwitch(app, true);
        // A new binding is made each time; all tests go through this service interface except the
        // direct engine probes.
        service = NumberServiceClient.bind(app);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
        System.clearProperty(ServerUrlSetting.PROPERTY);
    }

    private RecognitionNumber query(String number) throws Exception {
        return service.queryNumberInfo(new RequestData.Builder().setNumber(number).build());
    }

    /**
     * Reads the marker counter that the server's book currently holds for the number.
     */
    private static int counter(String number) throws Exception {
        return new JSONObject(book.answer(number)).getJSONObject("marker").getInt("counter");
    }

    /**
     * Fully qualified because the service's RequestData class is also imported; the engine request
     * turns network access on.
     */
    private static com.calrorix.sdk.yellow.entry.RequestData engineRequest(String number) {
        return new com.calrorix.sdk.yellow.entry.RequestData.Builder().setNumber(number)
                .setAccessNetwork(true).build();
    }

    @Test
    public void numbersGetTheServersAnswerThenTheMemoryCaches() throws Exception {
        RecognitionNumber hospital = query("9876543210");
        assertEquals("City Hospital", hospital.getName());
        // The same engine request reports source 3 before the service query and 0 after it, so the
        // service lookup changes which layer answers next.
        assertEquals(3, NumberEngineManager.INSTANCE.getNumInfo(engineRequest("9123456789"), true).getSource());
        RecognitionNumber spam = query("9123456789");
        assertEquals("疑似诈骗", spam.getMarkerData().getClassify());
        assertEquals(57, spam.getMarkerData().getCounter());
        assertEquals(0, NumberEngineManager.INSTANCE.getNumInfo(engineRequest("9123456789"), true).getSource());

        RecognitionNumber unknown = query("7000000001");
        assertNull(unknown.getName());
        assertNull(unknown.getMarkerData());
        // The unknown number comes back with no name and no mark, yet the engine still holds a
        // valid entry for it, so the empty result is kept as well.
        assertTrue(NumberEngineManager.INSTANCE.getNumInfo(engineRequest("7000000001"), true).isValid());
    }

    @Test
    public void asyncLookUpCallsBackWithTheServersAnswer() throws Exception {
        BlockingQueue<RecognitionNumber> answers = new LinkedBlockingQueue<>();
        service.queryNumberInfoAsync(new RequestData.Builder().setNumber("8001234567").build(),
                new INumCallback.Stub() {
                    @Override public void onSuccess(RecognitionNumber number) { answers.add(number); }
                    // onFail queues an empty RecognitionNumber, so a failure shows up at the name
                    // assert instead of a 20-second wait.
                    @Override public void onFail() { answers.add(new RecognitionNumber()); }
                });
        RecognitionNumber answer = answers.poll(20, TimeUnit.SECONDS);
        assertEquals("Quick Couriers", answer.getName());
        assertEquals("快递服务", answer.getMarkerData().getClassify());
    }

    @Test
    public void markShowsAtOnceAndTheServerCountsIt() throws Exception {
        // The local query shows the mark at once, while the upload to the server is asynchronous,
        // hence the wait until the counter grows.
        int before = counter("9000000003");
        service.markNumber("9000000003", "骚扰电话", 3, 1);
        RecognitionNumber marked = query("9000000003");
        assertEquals("骚扰电话", marked.getMarkerData().getClassify());
        assertTrue(marked.getMarkerData().isCustomMark());
        StartDriver.waitFor(() -> counter("9000000003") > before);
    }

    @Test
    public void markStaysPendingWhileTheServerIsAwayAndGoesWithTheNextMark() throws Exception {
        // Nothing answers at this loopback address, so the mark upload fails and the mark must
        // stay in pending uploads.
        System.setProperty(ServerUrlSetting.PROPERTY, "http://127.0.0.1:1");
        service.markNumber("7000000002", "房产中介", 3, 1);
        assertNull(book.answer("7000000002"));
        boolean pending = false;
        try (Cursor cursor = PendingUploads.INSTANCE.queryMarkCursor()) {
            // Column 0 holds the number; every row is scanned because other pending marks may sit
            // in the table.
            while (cursor.moveToNext()) {
                pending |= "7000000002".equals(cursor.getString(0));
            }
        }
        assertTrue(pending);
        System.setProperty(ServerUrlSetting.PROPERTY, server.getUrl());
        service.markNumber("7000000003", "房产中介", 3, 1);
        StartDriver.waitFor(() -> book.answer("7000000002") != null && book.answer("7000000003") != null);
        // Once the server is back, the next mark also sends the held mark; a counter of 1 shows it
        // was counted once.
        assertEquals(1, counter("7000000002"));
    }

    @Test
    public void correctionsReachTheServer() throws Exception {
        service.correctName("9000000004", "Green Grocery", "Green Grocers##0", "renamed", "", 1);
        // The corrected name is served locally at once; the server copy is checked only after
        // waiting for the upload.
        assertEquals("Green Grocery", query("9000000004").getName());
        service.correctMark("9000000004", "外卖送餐##1", "快递服务", "", 1);
        assertEquals("快递服务", query("9000000004").getMarkerData().getClassify());
        StartDriver.waitFor(() -> new JSONObject(book.answer("9000000004")).has("marker"));
        assertEquals("Green Grocery", new JSONObject(book.answer("9000000004")).getString("name"));
        assertEquals("快递服务", new JSONObject(book.answer("9000000004")).getJSONObject("marker").getString("markType"));
    }

    @Test
    public void serviceInfoComesFromTheEngine() throws Exception {
        query("9876543210");
        service.clearCache();
        // After clearCache, the same engine request is answered from source 1 instead of the
        // cache.
        assertEquals(1, NumberEngineManager.INSTANCE.getNumInfo(engineRequest("9876543210"), true).getSource());
    }

    @Test
    public void withTheOnlineSwitchOffNothingGoesToTheServer() throws Exception {
        StartDriver.setOnlineSwitch(app, false);
        assertNull(query("9000000005").getName());
        service.markNumber("9000000005", "骚扰电话", 3, 1);
        service.correctName("9000000005", "Metro Taxi", "Metro Cabs##0", "", "", 1);
        // Gives any upload time to happen before checking that the book still reports Metro Cabs
        // and counter 3, not the correction or the mark.
        Thread.sleep(500);
        assertEquals("Metro Cabs", new JSONObject(book.answer("9000000005")).getString("name"));
        assertEquals(3, counter("9000000005"));
    }
}
