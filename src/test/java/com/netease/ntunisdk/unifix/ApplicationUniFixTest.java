/*
 * Checks the work the Application does before any activity exists. The launch time file in uf_data
 * must be present as soon as the test application is up, and after a game start the SDK must hold
 * positive current and first launch intervals. A second test seeds the uf dir with a config marked
 * as a rollback and calls handleOnApplicationAttachBaseContext directly. It then waits for that
 * config file to disappear.
 */
package com.netease.ntunisdk.unifix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.ApplicationUniFix;
import com.netease.ntunisdk.ExtendStartupRecord;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

/** The Application's plug-ins at process start: the hot update's loader and the start time record. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationUniFixTest {
    /**
     * Each test assigns this field, and stop() ends the game and its server afterwards.
     */
    private UniFixGame game;

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void processStartRecordsTheLaunchAndTheStartTimes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The check runs before any game starts, so the file must come from the application start
        // that Robolectric performs for the test.
        assertTrue(new File(app.getDir("uf_data", Context.MODE_PRIVATE), "launch_time.info").isFile());
        // The record counts the started activities of the process; earlier tests' activities are not this one's.
        Field started = ExtendStartupRecord.class.getDeclaredField("activityReferences");
        started.setAccessible(true);
        // setInt with a null target works because the field is static. Zero makes the coming game
        // start count as the first started activity.
        started.setInt(null, 0);
        game = new UniFixGame().start();
        SdkBase sdk = (SdkBase) SdkMgr.getInst();
        // getPropInt falls back to 0 when a key is unset, so positive values show that both
        // intervals were recorded.
        assertTrue(sdk.getPropInt("APP_TIME_INTERVAL_CURRENT_LAUNCH_MS", 0) > 0);
        assertTrue(sdk.getPropInt("APP_TIME_INTERVAL_FIRST_LAUNCH_MS", 0) > 0);
    }

    @Test
    public void aRolledBackPatchIsClearedAtTheNextStart() throws Exception {
        game = new UniFixGame();
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getDir("uf", Context.MODE_PRIVATE);
        write(new File(dir, "unifixApkConfig.info"), "{\"allow_unifix\":1,\"allow_unifix_backup\":1,\"is_rollback\":1}");
        write(new File(dir, "unifixOther.info"), "{\"unifix_status\":1}");
        // The same application object serves as both the application and the base context.
        new ApplicationUniFix(app).handleOnApplicationAttachBaseContext(app, app);
        // Removal may happen after the call returns, so the loop polls every 20 ms for up to 5 s.
        // The assert below then fails if the file is still there.
        for (long end = System.currentTimeMillis() + 5000; new File(dir, "unifixApkConfig.info").exists()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertFalse(new File(dir, "unifixApkConfig.info").exists());
    }

    /**
     * FileWriter uses the platform default charset, which is fine because both texts are plain
     * ASCII JSON.
     */
    private static void write(File file, String text) throws Exception {
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }
}
