/*
 * Covers UxWidgetHelper under Robolectric's shadow AppWidgetManager: adding a widget by name or
 * from a vision definition, refreshing it, reading back the view the shadow holds for its id, and
 * following a tap to the game. Each test starts from a new Game with widget pinning reported as
 * supported. awaitView polls the shadow and idles the main looper until the widget's texts,
 * gathered depth-first, match the expected ones.
 */
package com.netease.dhxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.ntunisdk.base.Game;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.UxWidgetHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home-screen widgets as the game controls them through UxWidgetHelper. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Context app;
    private AppWidgetManager manager;
    /**
     * The shadow holds the views the providers last set for each widget id.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void start() throws Exception {
        new Game();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        widgets = shadowOf(manager);
        // With pinning reported as supported, the add calls below leave a widget whose id the
        // tests read back.
        widgets.setRequestPinAppWidgetSupported(true);
    }

    @Test
    public void refreshShowsTheParsedLayoutAndATapReachesTheGame() throws Exception {
        UxWidgetHelper.initVisionWidget("{}");
        UxWidgetHelper.addWidgetExtension2Desktop("shejiaoxiaoxitixing_medium");
        // The first id for the provider class is the widget just added.
        int id = manager.getAppWidgetIds(new ComponentName(app, WidgetProvider3052784943.class))[0];
        UxWidgetHelper.refreshWidgetExtension();
        // The refresh is checked by the widget's texts, in view order.
        View view = awaitView(id, "社交消息提醒", "好友与帮派的新消息");
        ImageView background = view.findViewById(org.belnofen.widget.R.id.one_image);
        // Clicking the background image fires the widget's intent, which the shadow application
        // records as a started activity.
        background.performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Running OnVisionWidgetClick with that intent stores the click URL and starts the game's
        // AppActivity.
        Robolectric.buildActivity(OnVisionWidgetClick.class, tap).setup();
        assertEquals("dhxy://widget/shejiaoxiaoxitixing", UxWidgetHelper.getLastClickUrl());
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
    }

    @Test
    public void aVisionWidgetShowsTheViewTheGameDefines() throws Exception {
        // The definition maps the key team to its provider class and a view: a 100 by 50 frame
        // whose layout holds one element, t, a text whose {name} is filled from the widget's data.
        UxWidgetHelper.initVisionWidget("{\"team\":{\"provider\":\"" + DuiyuanlixiantixingMediumProvider.class.getName()
                + "\",\"view\":{\"frame\":{\"width\":100,\"height\":50},\"layout\":[{\"eId\":\"t\"}],"
                + "\"elements\":{\"t\":{\"type\":\"text\",\"text\":\"{name}离线了\",\"frame\":{\"width\":100,\"height\":20}}}}}}");
        // The name value includes its own quote marks, and the expected text keeps them, so the
        // value is put in as given.
        UxWidgetHelper.addVisionWidget2Desktop("team", "{\"name\":\"\\\"小明\\\"\"}");
        int id = manager.getAppWidgetIds(new ComponentName(app, DuiyuanlixiantixingMediumProvider.class))[0];
        UxWidgetHelper.refreshWidgetExtension();
        awaitView(id, "\"小明\"离线了");
    }

    @Test
    public void banAndAllowSwitchAllSixProviders() {
        PackageManager pm = app.getPackageManager();
        ComponentName team = new ComponentName(app, DuiyuanlixiantixingMediumProvider.class);
        ComponentName lastOne = new ComponentName(app, WidgetProvider3299894552.class);
        // Each provider's component state is switched in the package manager; the team provider
        // and WidgetProvider3299894552 are checked both ways.
        UxWidgetHelper.enableWidgetExtension(false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(team));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(lastOne));
        UxWidgetHelper.enableWidgetExtension(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(team));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(lastOne));
    }

    /** The widget's view once it shows the texts, within 5 seconds. */
    private View awaitView(int id, String... texts) throws InterruptedException {
        // Up to 100 rounds of 50 ms, idling the main looper each time so posted view updates
        // apply; the loop stops as soon as the texts match.
        for (int i = 0; i < 100 && !Arrays.asList(texts).equals(texts(widgets.getViewFor(id))); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If time runs out, the failure shows the texts the widget had.
        assertEquals(Arrays.asList(texts), texts(widgets.getViewFor(id)));
        return widgets.getViewFor(id);
    }

    /**
     * Collects TextView texts depth-first in child order; other views add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
