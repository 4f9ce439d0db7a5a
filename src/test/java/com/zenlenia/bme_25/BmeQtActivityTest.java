/*
 * Checks that the launcher intent for the app package resolves to BmeQtActivity, and that the
 * activity built from that intent reaches the resumed state.
 */
package com.zenlenia.bme_25;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BmeQtActivityTest {
    @Test
    public void launcherIntentStartsAndResumesBmeQtActivity() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.cyvonor.shbaiway");
        assertEquals(BmeQtActivity.class.getName(), launch.getComponent().getClassName());

        BmeQtActivity activity = Robolectric.buildActivity(BmeQtActivity.class, launch).setup().get();
        // setup() runs create, start and resume in order, so this is true only if none of those
        // steps threw.
        assertTrue(activity.isResumed());
    }
}
