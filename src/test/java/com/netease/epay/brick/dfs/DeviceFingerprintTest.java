/*
 * Checks that the fingerprint helpers fill their JSON objects with values of the expected shape,
 * and that the device GUID is created once and then reused. Hardware, CPU and storage facts are
 * read from the application context alone. The GPU query needs an activity that has been set up.
 * The runtime helper is registered before its facts are read. Two GUID reads are compared with
 * each other and with the value kept in shared preferences.
 */
package com.netease.epay.brick.dfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.netease.epay.brick.dfs.environment.DeviceInfoHelper;
import com.netease.epay.brick.dfs.environment.RuntimeHelper;
import com.netease.epay.brick.dfs.identifier.IdentifierHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The epay device fingerprint: hardware, CPU, storage and runtime facts, and the device's ids. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFingerprintTest {
    @Test
    public void fingerprintHoldsTheDeviceFactsAndAStableGuid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject hardware = DeviceInfoHelper.getHardwareInfo(context);
        // Only the form of h7 is checked: digits, a literal asterisk, then digits. The h6 value
        // only has to open like a JSON array.
        assertTrue(hardware.getString("h7").matches("\\d+\\*\\d+"));
        assertTrue(hardware.getString("h6").startsWith("["));
        assertTrue(DeviceInfoHelper.getCpuInfo().getInt("c2") > 0);
        assertTrue(DeviceInfoHelper.getStorageInfo().has("s0"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test expects an empty GPU result for a plain activity built in this environment.
        assertEquals(0, DeviceInfoHelper.getGPUInfo(activity).length());

        // The helper is registered first and read afterwards, in that order.
        RuntimeHelper.register();
        JSONObject runtime = RuntimeHelper.getRuntimeInfo();
        // the check runs on an emulated device, from the app's own code only
        assertEquals(1, runtime.getInt("r1"));
        assertEquals(0, runtime.getInt("r3"));

        // The first call may create the GUID; the second must return the same string, and the uuid
        // key of the GUID preferences file must hold it, so the id persists instead of being made
        // anew on each call.
        String guid = IdentifierHelper.getGUID(context);
        assertEquals(guid, IdentifierHelper.getGUID(context));
        assertEquals(guid, context.getSharedPreferences("GUID", 0).getString("uuid", null));
        // The pseudo id is checked only as exactly fifteen decimal digits.
        assertTrue(IdentifierHelper.getPseudoID().matches("\\d{15}"));
    }
}
