/*
 * Keeps an activity's content view clear of the on-screen keyboard by padding its bottom. Creating
 * an instance registers a global layout listener on the decor view. On each layout pass the
 * listener measures how far the content view's bottom sits below the visible display frame and
 * sets that gap as bottom padding when it has changed. Both views are held weakly. release removes
 * the listener and drops the references, and it is also called automatically once the content view
 * has been collected.
 */
package com.netease.ntunisdk.paylib.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.lang.ref.WeakReference;

public class WebSoftInputHelper {

    private WeakReference<View> mContentParentRef;
    private WeakReference<View> mDecorViewRef;
    /**
     * The last bottom padding applied; it starts at 0, so padding is first set only once the gap
     * differs from 0.
     */
    private int keyboardHeightPrevious;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    /**
     * The caller should keep the returned instance to call release when the activity goes away.
     */
    public static WebSoftInputHelper assistActivity(Activity activity) {
        return new WebSoftInputHelper(activity);
    }

    private WebSoftInputHelper(Activity activity) {
        // If anything here throws, the fields may stay partly set and no listener may be added;
        // release copes with each of them being null.
        try {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            View contentParent = decorView.findViewById(android.R.id.content);
            mDecorViewRef = new WeakReference<>(decorView);
            mContentParentRef = new WeakReference<>(contentParent);
            mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            };
            // The listener is added to the decor view's observer, so release must remove it from
            // that same view; that is why the decor view is kept as well.
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void possiblyResizeChildOfContent() {
        try {
            View child = mContentParentRef != null ? mContentParentRef.get() : null;
            if (child == null) {
                release();
                return;
            }
            Rect rect = new Rect();
            child.getWindowVisibleDisplayFrame(rect);
            // For example, a child bottom of 2000 with the visible frame ending at 1200 (keyboard
            // open) gives a padding of 800. When the keyboard closes, the frame ends at 2000 and
            // the padding returns to 0.
            int bottomRectDistance = child.getBottom() - rect.bottom;
            // Changing the padding requests another layout pass, which calls this listener again;
            // the comparison keeps it from reapplying an unchanged value each time.
            if (bottomRectDistance != keyboardHeightPrevious) {
                child.setPadding(
                        child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(),
                        bottomRectDistance
                );
                keyboardHeightPrevious = bottomRectDistance;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            if (mLayoutListener != null) {
                View decorView = mDecorViewRef != null ? mDecorViewRef.get() : null;
                if (decorView != null) {
                    ViewTreeObserver vto = decorView.getViewTreeObserver();
                    // Calling removeOnGlobalLayoutListener on an observer that is no longer alive
                    // throws IllegalStateException, so a dead observer is skipped.
                    if (vto.isAlive()) {
                        vto.removeOnGlobalLayoutListener(mLayoutListener);
                    }
                }
                // Clearing the listener makes a second release skip the removal.
                mLayoutListener = null;
            }
            if (mContentParentRef != null) {
                mContentParentRef.clear();
                mContentParentRef = null;
            }
            if (mDecorViewRef != null) {
                mDecorViewRef.clear();
                mDecorViewRef = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
