/*
 * Runs one guest login through Screens, then turns the entries recorded by MCountAgent and
 * ClientLogAgent into short strings, so the assertions can check which events occurred and in what
 * order.
 */
package com.netease.mpay.widget;

import static org.junit.Assert.assertTrue;


import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.MCountAgent;
import com.netease.mpay.view.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What StatsTracker and ClientLogTracker report of a login on the login screen, as the game starts it. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    @Test
    public void aGuestLoginIsReported() throws Exception {
        // the stand-in keeps what earlier tests in this process reported
        MCountAgent.getMainInst().events.clear();
        ClientLogAgent.getInst().records.clear();
        Screens screens = new Screens();
        try {
            screens.guestLogin();
        } finally {
            // stop runs in finally, so it happens even when the login throws.
            screens.stop();
        }

        // StatsTracker: the page, the click on it, each server call with its status
        List<String> events = new ArrayList<>();
        for (Object[] event : MCountAgent.getMainInst().events) {
            Map<?, ?> values = (Map<?, ?>) event[1];
            if ("server_api".equals(event[0])) {
                String url = (String) values.get("url");
                // Only the URL's last path segment is kept, so a call ending in "/by_guest" with
                // status 200 becomes "server_api by_guest 200".
                events.add("server_api " + url.substring(url.lastIndexOf('/') + 1) + " " + values.get("status"));
            } else if ("login_finish".equals(event[0])) {
                events.add("login_finish " + values.get("result") + " " + values.get("login_type"));
            } else {
                // Other events show their page and button names; an event without values becomes
                // its name plus one trailing space, which is why "login_start " is looked up with
                // a space, and a missing button prints "null", as in "page_switch more_login
                // null".
                events.add(event[0] + " " + (values == null ? "" : values.get("page_name") + " " + values.get("button_name")));
            }
        }
        assertTrue(events.toString(), events.indexOf("login_start ") >= 0
                && events.indexOf("login_start ") < events.indexOf("page_switch more_login null"));
        assertTrue(events.toString(), events.contains("click more_login agree"));
        assertTrue(events.toString(), events.contains("server_api by_guest 200"));
        // The guest login must finish with result "success" and login_type 2.
        assertTrue(events.toString(), events.contains("login_finish success 2"));

        // ClientLogTracker: the guest login's steps around its server call
        List<String> steps = new ArrayList<>();
        for (Map<String, Object> record : ClientLogAgent.getInst().records) {
            Map<?, ?> info = (Map<?, ?>) record.get("info");
            JSONObject raw = (JSONObject) info.get("raw_info");
            String url = raw.optString("url");
            // A record without event_name is named by its URL's last segment instead, which yields
            // "server-api by_guest".
            steps.add(info.get("step") + " " + raw.optString("event_name", url.substring(url.lastIndexOf('/') + 1)));
        }
        int start = steps.indexOf("channel_login_flow login_spec_type_start");
        assertTrue(steps.toString(), steps.indexOf("channel_login_flow login_start") >= 0
                && steps.indexOf("channel_login_flow login_start") < start);
        // containsAll only requires these steps to occur after the spec-type start, not in any
        // order among themselves.
        assertTrue(steps.toString(), start >= 0 && steps.subList(start, steps.size())
                .containsAll(List.of("server-api by_guest", "channel_login_flow login_spec_type_done", "channel_login_flow login_done")));
    }
}
