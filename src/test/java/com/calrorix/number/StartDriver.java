/*
 * Holds the start driver plus helpers other tests reuse: the online switch setter, a polling wait,
 * a validated network, and a RouteChat client. start reads its inputs from system properties and
 * prints what the app decided at start and which jobs it scheduled. It then asks for each number
 * four ways, printing every answer, and sends one batch of all of them at the end. waitFor is the
 * common poll loop for app work finishing on other threads or the main looper. RouteChat carries
 * parcels base64-encoded inside the gRPC messages, which queryOverRouteChat builds and chat sends.
 */
package com.calrorix.number;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import com.calrorix.number.entrys.RecognitionNumber;
import com.calrorix.number.entrys.RequestData;
import com.calrorix.number.service.INumCallback;
import com.calrorix.number.service.INumListCallback;
import com.calrorix.number.service.INumberService;
import com.calrorix.number.service.NumberServiceClient;
import com.calrorix.number.utils.DefaultPoolExecutor;
import com.calrorix.number.utils.PreferenceUtils;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.coloros.FeatureOption;
import com.google.protobuf.Any;
import com.oplus.grpc.GrpcManager;
import com.oplus.grpc.RouteChatGrpc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import config.ServerUrlSetting;
import io.grpc.CallOptions;
import io.grpc.ManagedChannel;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.StreamObserver;
import lookupserver.DictionaryLibrary;
import lookupserver.LookupServer;
import lookupserver.NumberBook;
import number.engine.NumberEngine;
import number.engine.NumberEngineManager;
import services.ServiceLocator;

/**
 * The start (README "Start"): Robolectric boots TedNumberApplication from the manifest; this
 * driver plays the calling app. Unless number.server.url is given, it starts the lookup server
 * stand-in with its data file on 127.0.0.1 and points the app at it; it presents a validated
 * network. It prints what the app decided at start, optionally sets the
 * online switch through PropertyProvider (-Donline=true|false), binds NumberService through its
 * intent, marks a number first when asked (-Dmark=number:classify), and asks for each number of
 * -Dnumbers=a,b,... over RouteChat and through INumberService's Proxy (queryNumberInfo,
 * queryNumberInfoAsync and its callback, then one queryBatch of them all), printing each answer.
 * Its name does not end in Test, so a plain "mvn test" leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class StartDriver {

    /** How long the driver waits for a callback; the batch itself waits up to 10 s for the engine. */
    private static final long CALLBACK_WAIT_SECONDS = 15;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        NumberBook book = null;
        // A local server runs on a free port only when no URL is given, with book and dictionary
        // registered. Otherwise book stays null, which also skips the final print of the server's
        // own answer.
        if (System.getProperty(ServerUrlSetting.PROPERTY) == null) {
            LookupServer server = new LookupServer(0).start();
            book = NumberBook.load().register(server);
            new DictionaryLibrary(book, server).register();
            System.setProperty(ServerUrlSetting.PROPERTY, server.getUrl());
            System.out.println("lookup server stand-in: " + server.getUrl());
        }
        presentValidatedNetwork(app);
        String online = System.getProperty("online");
        // Without -Donline the switch is left as the app set it; parseBoolean treats anything
        // other than "true" (in any case) as false.
        if (online != null) {
            setOnlineSwitch(app, Boolean.parseBoolean(online));
        }
        System.out.println("recognition supported: " + FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT);
        System.out.println("online switch: " + PreferenceUtils.isOnlineRecognizeSwitchOn(app)
                + ", recognition switch: " + PreferenceUtils.isNumberRecognitionSwitchOn(app)
                + ", device provisioned: " + TedNumberApplication.isBootWizardCompleted(app));
        // Prints "no engine registered" when ServiceLocator holds no NumberEngine, and otherwise
        // the manager's readiness.
        System.out.println("engine network access: " + (ServiceLocator.get(NumberEngine.class) == null
                ? "no engine registered" : NumberEngineManager.INSTANCE.isReady()));
        // Lists jobs already pending after start, with the interval for periodic ones and "once"
        // for the rest.
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            System.out.println("job scheduled: " + job.getId() + " " + job.getService().getClassName()
                    + (job.isPeriodic() ? " every " + job.getIntervalMillis() + " ms" : " once"));
        }
        INumberService service = NumberServiceClient.bind(app);
        String mark = System.getProperty("mark");
        if (mark != null) {
            // The split is at the first colon only, so "-Dmark=7000000030:3" gives number
            // 7000000030 and classify "3", and a classify may contain colons. A value without a
            // colon makes index 1 throw.
            String[] numberAndClassify = mark.split(":", 2);
            // The arguments 3 and 1 are the same ones MarkFromAssistantTest passes to markNumber.
            service.markNumber(numberAndClassify[0], numberAndClassify[1], 3, 1);
            System.out.println("marked " + numberAndClassify[0] + " as " + numberAndClassify[1]);
        }
        // The empty default splits into one empty entry, which the trim check skips, so without
        // -Dnumbers nothing is queried and no batch is sent.
        String numbers = System.getProperty("numbers", "");
        List<RequestData> batch = new ArrayList<>();
        BlockingQueue<Object> callbacks = new LinkedBlockingQueue<>();
        for (String number : numbers.split(",")) {
            if (!number.trim().isEmpty()) {
                // Each number is asked four ways: over RouteChat, with queryNumberInfo, from the
                // engine directly with network access, and with queryNumberInfoAsync.
                System.out.println(number.trim() + ": " + queryOverRouteChat(number.trim()));
                RequestData request = new RequestData.Builder().setNumber(number.trim()).build();
                batch.add(request);
                System.out.println(number.trim() + " queryNumberInfo: " + service.queryNumberInfo(request));
                // The engine manager is called directly, past the service, to print which source
                // answered; the SDK RequestData is fully qualified because it shares its simple
                // name with the app's.
                NumAllInfoItem item = NumberEngineManager.INSTANCE.getNumInfo(
                        new com.calrorix.sdk.yellow.entry.RequestData.Builder().setNumber(number.trim())
                                .setAccessNetwork(true).build(), true);
                System.out.println(number.trim() + " engine source: " + (item == null ? null : item.getSource()));
                // The immediate return value is printed next to the first callback answer; poll
                // gives null if nothing arrives within CALLBACK_WAIT_SECONDS.
                RecognitionNumber now = service.queryNumberInfoAsync(request, new INumCallback.Stub() {
                    @Override public void onSuccess(RecognitionNumber number) { callbacks.add("onSuccess " + number); }
                    @Override public void onFail() { callbacks.add("onFail"); }
                });
                System.out.println(number.trim() + " queryNumberInfoAsync: " + now + ", callback: "
                        + callbacks.poll(CALLBACK_WAIT_SECONDS, TimeUnit.SECONDS));
            }
        }
        if (!batch.isEmpty()) {
            // One batch with every request built above; its callback feeds the same queue.
            service.queryBatch(batch, new INumListCallback.Stub() {
                @Override public void onSuccess(List<RecognitionNumber> numbers) { callbacks.add(numbers); }
                @Override public void onFailed() { callbacks.add("onFailed"); }
            });
            Object answer = callbacks.poll(CALLBACK_WAIT_SECONDS, TimeUnit.SECONDS);
            // A list prints one number per line; "onFailed", or null on timeout, prints as is.
            if (answer instanceof List) {
                for (Object number : (List<?>) answer) {
                    System.out.println("queryBatch: " + number);
                }
            } else {
                System.out.println("queryBatch: " + answer);
            }
        }
        // This needs both a local book and a mark: the server's own answer for the marked number
        // is printed beside the app's answers above.
        if (book != null && mark != null) {
            String number = mark.split(":", 2)[0];
            System.out.println("lookup server's answer for " + number + ": " + book.answer(number));
        }
    }

    /** Sets the online switch through PropertyProvider and waits for the app's work on it to finish. */
    public static void setOnlineSwitch(Application app, boolean on) throws Exception {
        // The switch is passed as online_recognize_switch in the bundle of the provider's
        // set_property call.
        Bundle bundle = new Bundle();
        bundle.putBoolean("online_recognize_switch", on);
        app.getContentResolver().call(Uri.parse("content://com.number.recognition.settings"),
                "set_property", null, bundle);
        // The main looper runs first, then the shared pool is waited on until it has no active or
        // queued task; the switch's effects are taken as done after both.
        ShadowLooper.idleMainLooper();
        ThreadPoolExecutor pool = DefaultPoolExecutor.getThreadPoolExecutorInstance();
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Waits up to 10 s for the condition, running the main looper's due tasks meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is fixed once; a condition already true returns at once without idling or
        // sleeping.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Running due main-looper tasks on each round lets work the app posted to the main
            // thread go on while this thread polls.
            ShadowLooper.idleMainLooper();
            // Polling every 20 ms allows about 500 checks before the 10 s timeout.
            Thread.sleep(20);
        }
    }

    /** The host's network: HarassDetectHelper.isNetworkValidated asks for INTERNET + VALIDATED. */
    public static void presentValidatedNetwork(Application app) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are set on whatever network ConnectivityManager reports as active.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Asks for a number over RouteChat: the RecognitionNumber unparcelled from the answer, or the answer text. */
    static String queryOverRouteChat(String number) throws Exception {
        Parcel parcel = Parcel.obtain();
        // The request is parcelled with flags 0, marshalled to bytes, and base64-encoded (DEFAULT,
        // so line breaks included) for the text field.
        new RequestData.Builder().setNumber(number).build().writeToParcel(parcel, 0);
        String request = Base64.encodeToString(parcel.marshall(), Base64.DEFAULT);
        parcel.recycle();
        String result = chat(Any.pack(GrpcInfo.RequestChat.newBuilder().setRequestData(request).build()));
        // null means chat got no answer in 30 s, and "query fail" is a failure text; neither is
        // decoded.
        if (result == null || "query fail".equals(result)) {
            return result;
        }
        byte[] bytes = Base64.decode(result, Base64.DEFAULT);
        parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // The position goes back to 0 after unmarshall; otherwise CREATOR would start reading at
        // the end of the data.
        parcel.setDataPosition(0);
        RecognitionNumber recognitionNumber = RecognitionNumber.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return recognitionNumber.toString();
    }

    /** Sends one message on a RouteChat stream over the in-process channel; the answer's text. */
    static String chat(Any message) throws Exception {
        // Each message gets a new in-process channel to GrpcManager.SERVER_NAME, shut down before
        // returning.
        ManagedChannel channel = InProcessChannelBuilder.forName(GrpcManager.SERVER_NAME).build();
        BlockingQueue<Any> answers = new LinkedBlockingQueue<>();
        StreamObserver<Any> requests = ClientCalls.asyncBidiStreamingCall(
                channel.newCall(RouteChatGrpc.getChatMethod(), CallOptions.DEFAULT),
                new StreamObserver<Any>() {
                    // Errors and completion are ignored, so a failed call shows up only as the 30
                    // s poll returning null.
                    @Override public void onNext(Any value) { answers.add(value); }
                    @Override public void onError(Throwable t) { }
                    @Override public void onCompleted() { }
                });
        // One message is sent, the first answer is taken, and then the request side is completed.
        requests.onNext(message);
        Any answer = answers.poll(30, TimeUnit.SECONDS);
        requests.onCompleted();
        channel.shutdownNow();
        // The answer is unpacked as ResponseChat; Any.unpack throws if it holds another message
        // type.
        return answer == null ? null : answer.unpack(GrpcInfo.ResponseChat.class).getResult();
    }
}
