/*
 * Starts the launch activity that the package manager resolves for the app, runs it through
 * Robolectric's full setup, and prints its component name and the visible view tree. The tree has
 * one view per line, indented two spaces for each level. Each line gives the view's class, its
 * resource entry name when the id belongs to the app's resources, its text when a TextView has
 * any, and its laid-out width x height.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: starts the launcher activity under Robolectric and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(AppActivity.class, main).setup().get();
        System.out.println("running: " + activity.getComponentName().flattenToShortString());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped along with its whole subtree, because the recursion
        // is below this return.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // The top byte 0x7f marks the app's own resource package, so framework ids and generated
        // ids are not named; for example 0x7f0a0012 >>> 24 is 0x7f. The unsigned shift keeps the
        // test correct for ids with the top bit set.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        // Empty text is left out, so a blank TextView prints only its class and size.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
