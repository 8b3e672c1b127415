package com.oplus.harassdetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.push.PushServiceHelper;

@RunWith(RobolectricTestRunner.class)
public class OpushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registerReachesThePushServiceAndItsCallback() {
        List<Object> answer = new ArrayList<>();
        PushServiceHelper.register(app, "appKey", "appSecret", (code, registerId) -> {
            answer.add(code);
            answer.add(registerId);
        });
        assertEquals(0, answer.get(0));
        assertNotNull(answer.get(1));
    }
}
