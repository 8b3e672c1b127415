/*
 * Feeds messages into OpushService the way the push channel does, as a start Intent with "title"
 * and "content" extras. A pushed number record must then answer engine lookups from the memory
 * cache and be whitelisted. Empty content or a null number must leave the cache size unchanged.
 * Turning network access on must end with the push service holding a register id.
 */
package com.oplus.harassdetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.entry.RequestData;
import com.heytap.mcssdk.PushService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import harass.detect.MemCache;
import harass.detect.WhiteListHelper;
import number.engine.NumberEngineManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class OpushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushedNumberIsAnsweredFromTheMemoryCacheAndWhitelisted() throws Exception {
        // The "data" object carries the number record whose name the engine later returns;
        // "number" and "fromType" sit beside it at the top level of the content.
        JSONObject data = new JSONObject().put("phoneNumber", "9111100001").put("name", "Pushed Pizza")
                .put("supplier", 1);
        deliver(new JSONObject().put("number", "9111100001").put("data", data).put("fromType", 1).toString());

        // No LookupServer runs in this class, so the pushed name can only come from what the
        // message stored.
        NumAllInfoItem item = NumberEngineManager.INSTANCE.getNumInfo(
                new RequestData.Builder().setNumber("9111100001").build(), false);
        assertEquals("Pushed Pizza", item.getName());
        assertTrue(WhiteListHelper.getInstance(app).isInWhiteList("9111100001"));
    }

    @Test
    public void messageWithoutNumberAddsNothing() {
        // The size is compared before and after, not against zero, because the MemCache singleton
        // is shared across tests in the process.
        long cached = MemCache.getInstance().size();
        deliver("");
        deliver("{\"number\": null, \"data\": {\"name\": \"Nobody\"}}");
        assertEquals(cached, MemCache.getInstance().size());
    }

    @Test
    public void networkAccessRegistersWithThePushService() throws Exception {
        NumberEngineManager.INSTANCE.initNetworkAccess(true);
        // Registration completes asynchronously, so this polls every 20 ms up to 250 times, about
        // 5 seconds, for a register id.
        for (int i = 0; i < 250 && PushService.k().getRegisterId() == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(PushService.k().getRegisterId());
    }

    /** The push channel starts the app's data-message service with the message's extras. */
    private void deliver(String content) {
        Intent intent = new Intent(app, OpushService.class).putExtra("title", "number").putExtra("content", content);
        // Creates the service and delivers the intent as start id 1 with no flags, the same path
        // the system uses for a started service.
        Robolectric.buildService(OpushService.class, intent).create().startCommand(0, 1);
    }
}
