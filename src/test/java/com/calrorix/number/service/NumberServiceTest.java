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
import android.os.SystemClock;

import com.calrorix.number.entrys.RecognitionNumber;
import com.calrorix.number.entrys.RequestData;
import com.calrorix.sdk.yellow.IListCallback;
import com.calrorix.sdk.yellow.ISingleCallback;
import com.calrorix.sdk.yellow.entry.CallerIdItem;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import number.engine.NumberEngine;
import services.ServiceLocator;

/** NumberService called as other apps call it: through INumberService's Proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class NumberServiceTest {

    private static final String PIZZA = "9876543210";
    private static final String PHISHER = "9876511111";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> engineCalls = Collections.synchronizedList(new ArrayList<>());
    private INumberService service;

    /**
     * Test double for the engine: knows PIZZA by name and PHISHER as a suspected fraud call,
     * answers asynchronous requests from another thread.
     */
    @Before
    public void bind() throws Exception {
        ServiceLocator.register(NumberEngine.class, (NumberEngine) Proxy.newProxyInstance(
                NumberEngine.class.getClassLoader(), new Class<?>[] {NumberEngine.class}, (proxy, method, args) -> {
                    engineCalls.add(method.getName());
                    switch (method.getName()) {
                        case "getNumInfo":
                            return item(((com.calrorix.sdk.yellow.entry.RequestData) args[0]).getOrigNumber());
                        case "getNumInfoAsync":
                            NumAllInfoItem item = item(((com.calrorix.sdk.yellow.entry.RequestData) args[0]).getOrigNumber());
                            new Thread(() -> ((ISingleCallback) args[2]).onSuccess(item)).start();
                            return null;
                        case "getItemListAsync":
                            HashMap<String, NumAllInfoItem> items = new HashMap<>();
                            for (Object request : (List<?>) args[0]) {
                                String number = ((com.calrorix.sdk.yellow.entry.RequestData) request).getOrigNumber();
                                items.put(number, item(number));
                            }
                            new Thread(() -> ((IListCallback) args[1]).onSuccess(items)).start();
                            return null;
                        case "isReady":
                            return false;
                        case "getCacheSize":
                            return 0L;
                        default:
                            return null;
                    }
                }));
        Bundle online = new Bundle();
        online.putBoolean("online_recognize_switch", true);
        app.getContentResolver().call(Uri.parse("content://com.number.recognition.settings"), "set_property", null, online);
        ShadowLooper.idleMainLooper();
        service = NumberServiceClient.bind(app);
    }

    private static NumAllInfoItem item(String number) {
        NumAllInfoItem item = new NumAllInfoItem();
        item.setNumber(number);
        item.setOriginNumber(number);
        if (PIZZA.equals(number)) {
            item.setName("City Pizza");
        } else if (PHISHER.equals(number)) {
            CallerIdItem callerIdItem = new CallerIdItem();
            CallerIdItem.MarkerData markerData = new CallerIdItem.MarkerData();
            markerData.setClassify(CallerIdItem.MarkerData.PHISHING_CALL);
            callerIdItem.setMarkerData(markerData);
            item.setCallerIdItem(callerIdItem);
        }
        return item;
    }

    private static RequestData request(String number, int dataType) {
        return new RequestData.Builder().setNumber(number).setDataType(dataType).build();
    }

    /** Collects what the service calls back. */
    private static class Answers {
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();
        final INumCallback single = new INumCallback.Stub() {
            @Override public void onSuccess(RecognitionNumber number) { queue.add(number); }
            @Override public void onFail() { queue.add("fail"); }
        };
        final INumListCallback list = new INumListCallback.Stub() {
            @Override public void onSuccess(List<RecognitionNumber> numbers) { queue.add(numbers); }
            @Override public void onFailed() { queue.add("failed"); }
        };

        Object next(long seconds) throws InterruptedException {
            return queue.poll(seconds, TimeUnit.SECONDS);
        }
    }

    @Test
    public void syncLookupAnswersTheEnginesName() throws Exception {
        assertEquals("City Pizza", service.queryNumberInfo(request(PIZZA, 0)).getName());
        assertEquals("City Pizza", service.queryNumInfoEvenExpired(request(PIZZA, 0)).getName());
    }

    @Test
    public void asyncLookupCallsBackOnce() throws Exception {
        Answers answers = new Answers();
        assertNull(service.queryNumberInfoAsync(request(PIZZA, 0), answers.single));
        assertEquals("City Pizza", ((RecognitionNumber) answers.next(10)).getName());
        assertNull(answers.next(1));
    }

    @Test
    public void reportedNumberComesBackAsFraudInTheNextBatch() throws Exception {
        Bundle extra = new Bundle();
        extra.putString("insert_number", "9876500000");
        assertNull(service.queryNumInfoAsyncWithExtraParam(request("9876500000", 0), extra, new Answers().single));

        Answers answers = new Answers();
        service.queryBatch(Arrays.asList(request(PIZZA, 0), request("9876500000", 0)), answers.list);
        HashMap<String, RecognitionNumber> byNumber = new HashMap<>();
        for (RecognitionNumber number : (List<RecognitionNumber>) answers.next(10)) {
            byNumber.put(number.getRealNumber(), number);
        }
        assertEquals("City Pizza", byNumber.get(PIZZA).getName());
        assertFalse(byNumber.get(PIZZA).isFraudNumberFromNAFC());
        assertTrue(byNumber.get("9876500000").isFraudNumberFromNAFC());
        assertNull(answers.next(1));
    }

    @Test
    public void inCallBatchIsAnsweredFromTheFraudCenter() throws Exception {
        Answers answers = new Answers();
        service.queryBatch(Arrays.asList(request(PIZZA, 100), request(PHISHER, 100)), answers.list);
        List<RecognitionNumber> numbers = (List<RecognitionNumber>) answers.next(10);
        assertEquals(2, numbers.size());
        assertFalse(engineCalls.contains("getItemListAsync"));
        for (RecognitionNumber number : numbers) {
            assertEquals(PHISHER.equals(number.getRealNumber()), number.isFraudNumberFromNAFC());
        }
    }

    @Test
    public void emptyOrOversizedBatchIsRefused() throws Exception {
        Answers answers = new Answers();
        service.queryBatch(new ArrayList<>(), answers.list);
        service.queryBatch(Collections.nCopies(501, request(PIZZA, 0)), answers.list);
        assertNull(answers.next(1));
        assertFalse(engineCalls.contains("getItemListAsync"));
    }

    @Test
    public void serviceInfoAnswers() throws Exception {
        File png = new File(app.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] icon = service.getIconData(Uri.fromFile(png).toString());
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(icon, 4));
        assertNull(service.getIconData(Uri.fromFile(new File(app.getCacheDir(), "none.png")).toString()));

        service.clearCache();
        assertTrue(engineCalls.contains("clear"));
        assertNull(service.getNumberLocation(PIZZA));
        assertEquals("", service.getFormatUrl("x"));
        assertNull(service.checkUrls(Arrays.asList("http://a"), 10));
        assertFalse(service.isServiceNumber(PIZZA));
    }
}
