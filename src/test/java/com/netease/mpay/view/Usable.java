/*
 * Walks a view tree as a user would meet it and reports faults as text instead of failing. For
 * each visible control, or text or image with content, check reports a zero size, a clipped or
 * off-screen rect, a view covering its centre (found by touched), or text too close in luminance
 * to the nearest solid background. Place and covering checks are skipped inside scrolling
 * containers, and the scrolling flag passes down to every descendant. tap reuses touched and
 * within to assert that the view would get the touch before it dispatches a down and an up event
 * at the view's centre.
 */
package com.netease.mpay.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What a user of the screen can use: each shown control and text that the code uses has a size, lies on the screen
 * (or in a list or scroll view that brings it there), a control gets the touch at its centre, and a text differs from
 * the colour behind it. With -Dscreens=dir each screen checked is also written there, as its views' places and a
 * picture.
 */
public final class Usable {
    private Usable() {
    }

    /** The faults of the shown views under the root (a window's or a popup's). */
    public static List<String> faults(View root, String screen) {
        if (System.getProperty("screens") != null) {
            write(root, new File(System.getProperty("screens"), screen));
        }
        List<String> faults = new ArrayList<>();
        // The root is passed on unchanged so that the covering test can hit-test the whole window
        // from the top.
        check(root, root, false, faults);
        return faults;
    }

    private static void check(View root, View view, boolean scrolled, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A control is anything with a click listener, an editor or a checkable button, even if it
        // shows no content.
        boolean control = view.hasOnClickListeners() || view instanceof EditText || view instanceof CompoundButton;
        boolean content = view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null;
        if (control || content) {
            Rect shown = new Rect();
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name(view) + " is 0 px (" + view.getWidth() + "x" + view.getHeight() + ")");
            } else if (!scrolled && (!view.getGlobalVisibleRect(shown) || shown.width() * shown.height() < view.getWidth() * view.getHeight())) {
                faults.add(name(view) + " is off the screen or cut (" + shown.toShortString() + " of " + view.getWidth() + "x" + view.getHeight() + ")");
            } else if (control && view.isEnabled() && !scrolled) {
                View touched = touched(root, shown.centerX(), shown.centerY());
                // A hit on a clickable child of the control, or on a clickable parent that holds
                // it, still counts as reaching it.
                if (touched != null && !within(touched, view) && !within(view, touched)) {
                    faults.add(name(view) + " is covered by " + name(touched));
                }
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                Integer behind = background(view);
                int text = ((TextView) view).getCurrentTextColor();
                // Contrast is checked even inside scrolled views; white text (1.0) on 0xEEEEEE
                // (about 0.933) differs by about 0.067 and is reported.
                if (behind != null && Math.abs(luminance(text) - luminance(behind)) < 0.15) {
                    faults.add(name(view) + " has the colour of its background");
                }
            }
        }
        if (view instanceof ViewGroup) {
            // Once set, the flag stays true for all deeper views.
            boolean scrolls = scrolled || view instanceof ScrollView || view instanceof HorizontalScrollView
                    || view instanceof AbsListView || view instanceof RecyclerView || view instanceof ViewPager;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(root, ((ViewGroup) view).getChildAt(i), scrolls, faults);
            }
        }
    }

    /** The view that takes a touch at the point of the screen, as the windows dispatch it: the topmost clickable one. */
    private static View touched(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        Rect at = new Rect();
        if (!view.getGlobalVisibleRect(at) || !at.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are tried last first, since later children are drawn on top and get the
            // touch first.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = touched(((ViewGroup) view).getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // A view that is not clickable returns null, so its parent's own test decides.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean within(View view, View group) {
        // Climbs the parent chain, so a view counts as within itself.
        for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
            if (at == group) {
                return true;
            }
        }
        return false;
    }

    /** The colour drawn behind the view: the nearest background of it or its parents if a solid one, else null. */
    private static Integer background(View view) {
        for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
            View under = (View) at;
            Drawable drawn = under.getBackground();
            // For a state list, the drawable for the current state is the one examined.
            if (drawn instanceof DrawableContainer) {
                drawn = drawn.getCurrent();
            }
            // A ColorDrawable with alpha at most 200 out of 255 is treated as see-through, and the
            // search moves on to the parent.
            if (drawn == null || drawn instanceof ColorDrawable && ((ColorDrawable) drawn).getAlpha() <= 200) {
                continue;
            }
            // A background tint takes precedence over the drawable's own colour.
            if (under.getBackgroundTintList() != null) {
                return under.getBackgroundTintList().getColorForState(under.getDrawableState(), 0);
            }
            if (drawn instanceof ColorDrawable) {
                return ((ColorDrawable) drawn).getColor();
            }
            if (drawn instanceof GradientDrawable && ((GradientDrawable) drawn).getColor() != null) {
                return ((GradientDrawable) drawn).getColor().getColorForState(under.getDrawableState(), 0);
            }
            // a picture: its colours are not known here
            return null;
        }
        return null;
    }

    private static double luminance(int color) {
        // Weighted RGB on a 0 to 1 scale with alpha ignored: 0xFF000000 gives 0 and 0xFFFFFFFF
        // gives 1.
        return (0.299 * ((color >> 16) & 0xff) + 0.587 * ((color >> 8) & 0xff) + 0.114 * (color & 0xff)) / 255;
    }

    /** A finger's tap at the centre of the view, a second after the last one (the SDK lets one click through a second). */
    public static void tap(View view) {
        Rect shown = new Rect();
        assertTrue(name(view) + " is not on the screen", view.isShown() && view.getGlobalVisibleRect(shown));
        View root = view.getRootView();
        View touched = touched(root, shown.centerX(), shown.centerY());
        assertTrue(name(view) + " is covered by " + (touched == null ? "nothing clickable" : name(touched)),
                touched != null && (within(touched, view) || within(view, touched)));
        // Moving the clock 1100 ms past the last tap keeps the SDK from dropping this click as a
        // repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        int[] origin = new int[2];
        // Event coordinates are made relative to the root, because dispatchTouchEvent works in the
        // root's coordinates.
        root.getLocationOnScreen(origin);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, shown.centerX() - origin[0], shown.centerY() - origin[1], 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs the click that the up event posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(View view) {
        // Only ids whose top byte is 0x7f get a resource name; framework and generated ids are
        // left out.
        String id = view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }

    private static void write(View root, File file) {
        StringBuilder places = new StringBuilder();
        list(root, "", places);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file + ".txt")) {
            out.write(places.toString().getBytes("UTF-8"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The picture is only written for a laid-out root, since a bitmap needs a nonzero width
        // and height.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // The grey backdrop makes transparent areas visible in the picture.
            picture.eraseColor(0xFF808080);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(file + ".png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void list(View view, String indent, StringBuilder out) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        out.append(indent).append(name(view)).append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE")
                .append(" @").append(at[0]).append(',').append(at[1]).append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append('\n');
        // Children of hidden views are not listed, the same rule that check follows.
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
