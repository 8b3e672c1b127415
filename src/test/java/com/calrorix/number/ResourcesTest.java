package com.calrorix.number;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void committedIdsResolveAndAssetsRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Number Recognition", context.getString(R.string.app_name));
        assertEquals("Teddy", context.getString(com.calrorix.number.common.R.string.number_provider_teddy));
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("mark.cfg"), StandardCharsets.UTF_8))) {
            assertEquals(15, reader.lines().count());
        }
    }
}
