/*
 * Runs the dictionary jobs that JobScheduler holds, ids 1001, 1002 and 1003, inside their own
 * JobService against a local LookupServer that serves a one-entry NumberBook. startServer points
 * the server URL property at that server, fakes validated Wi-Fi, fixes the region to IN and drops
 * the cached database helpers; stopServer stops the server and clears the property. Tests check
 * that job 1001 loads the monthly dictionary and refuses a file whose hash does not match. They
 * also check that job 1002 schedules one periodic job 1003. That job must prune old whitelist
 * entries, flag old disk-cache rows and fetch incremental marks.
 */
package com.oplus.harassdetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import config.ServerUrlSetting;
import harass.detect.DiskCacheHelper;
import harass.detect.HarassDetectHelper;
import harass.detect.HarassDetector;
import harass.detect.LocalNumQuery;
import harass.detect.QueryParams;
import harass.detect.WhiteListHelper;
import lookupserver.DictionaryLibrary;
import lookupserver.LookupServer;
import lookupserver.NumberBook;

/** The three dictionary jobs as JobScheduler holds them, against the lookup server stand-in (J9). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class DictionaryJobsTest {
    /**
     * The only number in the data file written by startServer, so a name for it can come only from
     * the loaded dictionary.
     */
    private static final String SHOP = "7000000008";
    private final Application app = RuntimeEnvironment.getApplication();
    private LookupServer server;
    private NumberBook book;

    @Before
    public void startServer() throws Exception {
        // getUrl is read after start, and the same URL is put into the system property the app
        // reads for its server address.
        server = new LookupServer(0).start();
        System.setProperty(ServerUrlSetting.PROPERTY, server.getUrl());
        Path data = Files.createTempFile("numbers", ".tsv");
        Files.writeString(data, SHOP + "\tDictionary Only Shop\t\t\t1\n");
        // Only this single record is in the book, so every dictionary the server serves in this
        // class is built from it.
        book = NumberBook.load(data);
        // Wi-Fi, validated: the jobs download only so.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        HarassDetectHelper.setRegion("IN");
        // The helpers are process singletons; a test's app has its own database folder.
        for (Class<?> helper : new Class<?>[] {WhiteListHelper.class, DiskCacheHelper.class}) {
            // The singleton field is reached by reflection; closing an existing helper before
            // nulling it releases the previous test's open database.
            Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) != null) {
                ((SQLiteOpenHelper) instance.get(null)).close();
            }
            instance.set(null, null);
        }
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ServerUrlSetting.PROPERTY);
    }

    /** Runs the pending job with this id in its service and waits for jobFinished. */
    private JobService run(int id) throws Exception {
        // The job must already be pending; its service class is taken from the JobInfo, so the
        // test runs whichever service the app scheduled for that id.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(id);
        JobService service = Robolectric.setupService(
                Class.forName(job.getService().getClassName()).asSubclass(JobService.class));
        // Only the job id and the scheduled extras are filled in; the other parameter fields are
        // null or false.
        service.onStartJob(new JobParameters(null, null, id, job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        // The job finishes on another thread, so this polls every 100 ms up to 300 times, about 30
        // seconds, before the final assert.
        for (int i = 0; i < 300 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        return service;
    }

    private static JSONObject dictionaryAnswer(String number) throws Exception {
        // Asks the on-disk dictionary directly with the lowercase country code "in" and parses the
        // JSON string it returns.
        return new JSONObject(LocalNumQuery.queryLocalDatabase(RuntimeEnvironment.getApplication(), number, "in"));
    }

    @Test
    public void localDicUpdateJobLoadsTheMonthlyDictionary() throws Exception {
        new DictionaryLibrary(book, server).register();
        // A postponed monthly update: the job retries it on any day as it does on the 3rd.
        HarassDetector.getInstance().postponeCount = 1;
        run(1001);
        // postponeCount back at 0 shows the postponed update ran during this job.
        assertEquals(0, HarassDetector.getInstance().postponeCount);

        // The lookup that queryNumberInfo runs, asked with this test's app (the engine object keeps
        // the first app the process started).
        JSONObject answer = HarassDetector.getInstance().querySync(new QueryParams(SHOP, 1, app, "IN"),
                0, false, new int[] {1}, "IN");
        assertEquals("Dictionary Only Shop", answer.getString("name"));
        assertEquals(2, answer.getInt("source"));
    }

    @Test
    public void wrongDicSha256LeavesTheDictionaryUnloaded() throws Exception {
        DictionaryLibrary library = new DictionaryLibrary(book, server);
        // Serves the normal library answer but replaces dicSha256 in the first entry of "libs", so
        // the declared hash no longer matches the file that is downloaded.
        server.register(DictionaryLibrary.PHONE_LIB, (request, deviceId) -> {
            JSONObject reply = new JSONObject(library.answer(request));
            reply.getJSONArray("libs").getJSONObject(0).put("dicSha256", "0".repeat(64));
            return reply.toString();
        });
        HarassDetector.getInstance().postponeCount = 1;
        run(1001);

        File[] dictionaries = new File(app.getFilesDir(), "extension/in").listFiles((dir, name) -> name.endsWith(".mdic"));
        // Exactly one .mdic file must sit in extension/in while SHOP still has no name, so the
        // file stays on disk but its entries are not answered.
        assertEquals(1, dictionaries.length);
        assertFalse(dictionaryAnswer(SHOP).has("name"));
    }

    @Test
    public void setIncrementalUpdatePeriodJobSchedulesOneDailyJob1003() throws Exception {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // Job 1002 is pending with a positive minimum latency, so it is delayed rather than run at
        // once.
        assertTrue(scheduler.getPendingJob(1002).getMinLatencyMillis() > 0);
        run(1002);
        run(1002);
        // Running 1002 twice still leaves a single job 1003, as JobScheduler replaces a job
        // scheduled again under the same id.
        assertEquals(1, scheduler.getAllPendingJobs().stream().filter(job -> job.getId() == 1003).count());
        assertTrue(scheduler.getPendingJob(1003).isPeriodic());
    }

    @Test
    public void incrementalUpdatePeriodJobCleansCachesAndFetchesTheIncrementalDictionary() throws Exception {
        new DictionaryLibrary(book, server).register();
        WhiteListHelper whiteList = WhiteListHelper.getInstance(app);
        whiteList.addToWhiteList("111");
        whiteList.addToWhiteList("222");
        ContentValues eightDaysOld = new ContentValues();
        // 8 * 24 * 3600 * 1000L is 691,200,000 ms; the long literal makes the whole product long
        // arithmetic.
        eightDaysOld.put("timestamp", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        // Only "111" is aged, so after job 1003 it is gone while the fresh "222" stays.
        whiteList.getDatabase().update("whitelist", eightDaysOld, "phoneNumber = ?", new String[] {"111"});
        DiskCacheHelper diskCache = DiskCacheHelper.getInstance(app);
        diskCache.saveResult("333", "{\"name\":\"old\"}");
        diskCache.saveResult("444", "{\"name\":\"new\"}");
        ContentValues elevenHoursOld = new ContentValues();
        // 11 * 3600 * 1000L is 39,600,000 ms; only row "333" gets this age, and afterwards the
        // aged and fresh rows must report validity 2 and 1.
        elevenHoursOld.put("timestamp", System.currentTimeMillis() - 11 * 3600 * 1000L);
        diskCache.getDatabase().update("diskCache", elevenHoursOld, "phoneNumber = ?", new String[] {"333"});
        // Gives the server an incremental mark for a number outside the base dictionary, which job
        // 1003 must fetch; the answer then shows type "3" and fromType 4.
        book.mark("9000000009", "3");

        run(1002);
        run(1003);
        assertFalse(whiteList.isInWhiteList("111"));
        assertTrue(whiteList.isInWhiteList("222"));
        assertEquals(2, diskCache.getValid("333"));
        assertEquals(1, diskCache.getValid("444"));
        JSONObject marked = dictionaryAnswer("9000000009");
        assertEquals("3", marked.getString("type"));
        assertEquals(4, marked.getInt("fromType"));
        assertNotNull(HarassDetectHelper.getEdicVersion(app));
    }
}
