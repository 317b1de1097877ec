/*
 * Tests QuickLogin against a CarrierServer whose base URL is written into QuickLogin's static
 * serverUrl and gatewayUrl, with the SIM operator and SIM state set through the TelephonyManager
 * shadow. Listener callbacks push strings into one blocking queue, which the prefetch and onePass
 * helpers poll for 5 s. One test walks service types 1 to 3 and checks which server path issued
 * the token; the other changes SIM and network state to produce refusals.
 */
package com.netease.nis.quicklogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.CarrierServer;

/** The one-pass login: the number's prefetch, then the carrier's token the way each service type fetches it. */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks may arrive on other threads, so results are handed over through a blocking queue;
     * a missing callback makes poll return null, and the assertion fails instead of hanging.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private CarrierServer carrier;
    private TelephonyManager telephony;

    @Before
    public void start() throws Exception {
        // a China Telecom SIM (46011), which the carrier knows as 18912345678
        carrier = new CarrierServer("18912345678", 1);
        // The URLs are static fields, so they are set again before each test.
        QuickLogin.serverUrl = carrier.url();
        QuickLogin.gatewayUrl = carrier.url() + "/gateway";
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("46011");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    @After
    public void stop() {
        carrier.stop();
    }

    private String prefetch(QuickLogin quickLogin) throws Exception {
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String token, String mobileNumber) {
                results.add(mobileNumber);
            }

            @Override
            public void onGetMobileNumberError(String token, String msg) {
                results.add("error " + msg);
            }
        });
        // Returns the first result, or null if no callback came within 5 s.
        return results.poll(5, TimeUnit.SECONDS);
    }

    private String onePass(QuickLogin quickLogin) throws Exception {
        quickLogin.onePass(new QuickLoginTokenListener() {
            @Override
            public void onGetTokenSuccess(String token, String accessToken) {
                // The access token is mapped back to a number by the carrier server, so tests
                // compare numbers rather than tokens.
                results.add("phone " + carrier.phoneOf(accessToken));
            }

            @Override
            public void onGetTokenError(String token, int error, String msg) {
                results.add("error " + error);
            }
        });
        return results.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void tokenForEachServiceType() throws Exception {
        QuickLogin quickLogin = QuickLogin.getInstance(context, "business-types");
        // The default network state gives 1 here; with only Wi-Fi active, as set in refusals, it
        // gives 4.
        assertEquals(1, quickLogin.checkNetWork(context));
        // onePass before any prefetch fails with error -3.
        assertEquals("error -3", onePass(quickLogin));
        // the carrier's gateway for types 2 (direct) and 1 (with a ready SIM), the one-pass service for type 3
        String[] paths = {"/gateway/token", "/gateway/token", "/v1/oneclick/token"};
        for (int type = 1; type <= 3; type++) {
            carrier.serviceType = type;
            assertEquals("189****5678", prefetch(quickLogin));
            assertTrue(quickLogin.isPreLoginResultValid());
            assertEquals("phone 18912345678", onePass(quickLogin));
            // The server's last recorded request shows which path issued the token for this type.
            assertEquals(paths[type - 1], carrier.requests().get(carrier.requests().size() - 1).path);
        }
    }

    @Test
    public void refusals() throws Exception {
        QuickLogin quickLogin = QuickLogin.getInstance(context, "business-refusals");
        // type 1 without a ready SIM
        carrier.serviceType = 1;
        assertEquals("189****5678", prefetch(quickLogin));
        // After a successful type 1 prefetch, making the SIM absent makes onePass fail with -2.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("error -2", onePass(quickLogin));
        // a SIM the carrier does not know, then Wi-Fi only
        shadowOf(telephony).setSimOperator("46001");
        assertEquals("error no SIM of the operator", prefetch(quickLogin));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The only active network is a connected Wi-Fi one, so no mobile data is reported.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(4, quickLogin.checkNetWork(context));
        assertEquals("error no mobile network", prefetch(quickLogin));
    }
}
