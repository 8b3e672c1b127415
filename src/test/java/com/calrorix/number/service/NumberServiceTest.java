/*
 * Tests NumberService through the Proxy that NumberServiceClient returns. The real engine runs
 * against one LookupServer shared by every test in the class. The tests cover batch lookups,
 * refused batches, the service info calls, and thread shutdown on destroy. bind runs before each
 * test: it starts the server on first use with the book loaded and SPAM marked, then sets the URL,
 * network and online switch and binds again. Batch answers arrive through one shared callback
 * queue, and stopServer stops the server and clears the URL property after the class.
 */
package com.calrorix.number.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.calrorix.number.StartDriver;
import com.calrorix.number.entrys.RecognitionNumber;
import com.calrorix.number.entrys.RequestData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import config.ServerUrlSetting;
import harass.detect.LocalNumQuery;
import lookupserver.DictionaryLibrary;
import lookupserver.LookupServer;
import lookupserver.NumberBook;

/** J4 and J6 through INumberService's Proxy, the real engine and the lookup server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class NumberServiceTest {

    /**
     * The book is expected to name this number City Hospital without a fraud flag.
     */
    private static final String HOSPITAL = "9876543210";
    /** Marked once as suspected fraud (疑似诈骗) on the server. */
    private static final String SPAM = "9123400000";
    /**
     * Reported through the extra param at the start of the batch test, after which the batch flags
     * it.
     */
    private static final String REPORTED = "9876500000";

    private static LookupServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The callback adds either a List on success or the string "failed"; batch casts whatever
     * arrives first to a List.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private final INumListCallback callback = new INumListCallback.Stub() {
        @Override public void onSuccess(List<RecognitionNumber> numbers) { answers.add(numbers); }
        @Override public void onFailed() { answers.add("failed"); }
    };
    private INumberService service;

    @Before
    public void bind() throws Exception {
        // The server field is static and checked for null, so the first test starts the server and
        // later tests reuse it until stopServer resets it.
        if (server == null) {
            server = new LookupServer(0).start();
            NumberBook.load().register(server).mark(SPAM, "3");
        }
        System.setProperty(ServerUrlSetting.PROPERTY, server.getUrl());
        StartDriver.presentValidatedNetwork(app);
        StartDriver.setOnlineSwitch(app, true);
        service = NumberServiceClient.bind(app);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
        System.clearProperty(ServerUrlSetting.PROPERTY);
    }

    /**
     * Data type 0 is used for the plain batch and 100 for the in-call batch.
     */
    private static RequestData request(String number, int dataType) {
        return new RequestData.Builder().setNumber(number).setDataType(dataType).build();
    }

    private HashMap<String, RecognitionNumber> batch(int dataType, String... numbers) throws Exception {
        List<RequestData> requests = new ArrayList<>();
        for (String number : numbers) {
            requests.add(request(number, dataType));
        }
        service.queryBatch(requests, callback);
        HashMap<String, RecognitionNumber> byNumber = new HashMap<>();
        // A "failed" answer or a 20 s timeout (null) makes this loop throw and fails the test;
        // keying by real number merges any duplicate numbers.
        for (RecognitionNumber number : (List<RecognitionNumber>) answers.poll(20, TimeUnit.SECONDS)) {
            byNumber.put(number.getRealNumber(), number);
        }
        // No second answer may follow within 1 s, so each queryBatch calls back exactly once.
        assertNull(answers.poll(1, TimeUnit.SECONDS));
        return byNumber;
    }

    @Test
    public void batchMarksReportedAndServerFraudNumbersAndInCallAsksOnlyTheFraudCenter() throws Exception {
        Bundle extra = new Bundle();
        extra.putString("insert_number", REPORTED);
        // With a null callback the async call returns null here; it is made for its insert_number
        // extra, which makes REPORTED flagged in the batch below.
        assertNull(service.queryNumInfoAsyncWithExtraParam(request(REPORTED, 0), extra, null));

        HashMap<String, RecognitionNumber> answered = batch(0, HOSPITAL, SPAM, REPORTED);
        assertEquals(3, answered.size());
        assertEquals("City Hospital", answered.get(HOSPITAL).getName());
        assertFalse(answered.get(HOSPITAL).isFraudNumberFromNAFC());
        assertTrue(answered.get(SPAM).isFraudNumberFromNAFC());
        assertTrue(answered.get(REPORTED).isFraudNumberFromNAFC());

        // The in-call type gives no name for HOSPITAL, yet SPAM still carries its server fraud
        // flag.
        HashMap<String, RecognitionNumber> inCall = batch(100, HOSPITAL, SPAM);
        assertNull(inCall.get(HOSPITAL).getName());
        assertFalse(inCall.get(HOSPITAL).isFraudNumberFromNAFC());
        assertTrue(inCall.get(SPAM).isFraudNumberFromNAFC());
    }

    @Test
    public void emptyOrOversizedBatchIsRefused() throws Exception {
        // Neither an empty list nor 501 copies of one request gets a callback within the 1 s poll.
        service.queryBatch(new ArrayList<>(), callback);
        service.queryBatch(Collections.nCopies(501, request(HOSPITAL, 0)), callback);
        assertNull(answers.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void serviceInfoAnswers() throws Exception {
        // There are fifteen classify ids, as the strings "0" through "14".
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14"),
                service.getAllMarkClassifies());
        // No supplier is known before the dictionary job's phoneLib exchange brings the complaint
        // phones (suppliers.tsv); of those only suppliers 1, 3 and 4 are labelled.
        assertTrue(service.getNumberSupplierInfo().isEmpty());
        // Registering the dictionary on the server lets updateLocalDatabase fetch the supplier
        // data that getNumberSupplierInfo then returns.
        new DictionaryLibrary(NumberBook.load(), server).register();
        assertTrue(LocalNumQuery.updateLocalDatabase(app, 0));
        Bundle suppliers = service.getNumberSupplierInfo();
        assertEquals(3, suppliers.size());
        assertArrayEquals(new String[] {"Teddy", "1800-100-0001"}, suppliers.getStringArray("1"));
        assertArrayEquals(new String[] {"Qiyuan", "1800-100-0003"}, suppliers.getStringArray("3"));
        assertArrayEquals(new String[] {"Baidu", "1800-100-0004"}, suppliers.getStringArray("4"));

        // An 8x8 PNG is written to the cache dir, and the icon bytes must begin with the first
        // four bytes of the PNG signature.
        File png = new File(app.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] icon = service.getIconData(Uri.fromFile(png).toString());
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(icon, 4));
        // A file that does not exist gives null rather than an error over the binder.
        assertNull(service.getIconData(Uri.fromFile(new File(app.getCacheDir(), "none.png")).toString()));
    }

    @Test
    public void destroyedServiceEndsItsThreads() throws Exception {
        // A separate service is created without binding, so its own looper thread and executor can
        // be inspected.
        ServiceController<NumberService> controller = Robolectric.buildService(NumberService.class).create();
        // The private handler getter and executor field are reached by reflection, and the looper
        // thread is read before destroy.
        Method threadHandler = NumberService.class.getDeclaredMethod("getThreadHandler");
        threadHandler.setAccessible(true);
        Thread looperThread = ((Handler) threadHandler.invoke(controller.get())).getLooper().getThread();
        Field executor = NumberService.class.getDeclaredField("mExecutorService");
        executor.setAccessible(true);
        controller.destroy();
        // join waits at most 10 s, so isAlive then shows whether the looper thread ended within
        // that time.
        looperThread.join(10_000);
        assertFalse(looperThread.isAlive());
        assertTrue(((ExecutorService) executor.get(controller.get())).isShutdown());
    }
}
