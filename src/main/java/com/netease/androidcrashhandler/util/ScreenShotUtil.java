/*
 * Captures the current foreground activity as JPEG bytes, and can write them to a file.
 * takeScreenshot() checks the activity and its decor view, then captureScreenWithPixelCopy fills
 * two bitmaps of the same size. PixelCopy copies the window, or a GameActivity's SurfaceView, into
 * one, and its result arrives on a dedicated handler thread. At the same time, floating windows
 * that share the activity's token are drawn into the other on the main thread. A latch with two
 * counts joins both, and the caller waits up to two seconds for it. On success the view layer is
 * drawn over the copied frame, scaled so no side exceeds 720 pixels, and compressed at quality 80,
 * and both bitmaps are cached in the singleton for the next capture of the same size.
 */
package com.netease.androidcrashhandler.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.androidcrashhandler.thirdparty.lifecycle.Lifecycle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenShotUtil {

    private HandlerThread mHandlerThread;

    /**
     * PixelCopy callbacks run on this background handler rather than the main looper, so the
     * result can arrive while the requesting thread is blocked on the latch, even when that thread
     * is the main thread.
     */
    private Handler mHandler;
    /**
     * Upper bound for the latch wait in captureScreenWithPixelCopy; once it expires the capture
     * returns null and its bitmaps are not cached.
     */
    private static final long CAPTURE_TIMEOUT_MS = 2000;

    /**
     * Selects which cache field getBitmapForScreenshot and saveReusableBitmap use: the PixelCopy
     * destination or the floating-window layer.
     */
    private static final int BITMAP_TYPE_SURFACE = 0;
    private static final int BITMAP_TYPE_VIEW = 1;

    private static final String GAME_ACTIVITY_CLASS = "com.google.androidgamesdk.GameActivity";
    
    /**
     * Bitmaps kept from the last capture. getBitmapForScreenshot clears the field when it hands
     * one out, so a bitmap is held either here or by one capture in progress.
     */
    private Bitmap mReusableSurfaceBitmap;
    private Bitmap mReusableViewBitmap;
    /**
     * One recorded size serves both cached bitmaps; a capture always allocates its pair from the
     * same root view size, and a mismatch with the new size forces fresh allocation.
     */
    private int mReusableWidth;
    private int mReusableHeight;
    /**
     * Returns the instance created at class initialization; its HandlerThread is started there and
     * is not quit anywhere in this class.
     */
    public static ScreenShotUtil getInstance(){
        return sInstance;
    }
    private static ScreenShotUtil sInstance = new ScreenShotUtil();
    private ScreenShotUtil() {
        // The thread must be started before getLooper can return a looper for the handler.
        mHandlerThread = new HandlerThread("appdump_Shot");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }


    /**
     * Writes a capture to path. Failures are logged or printed and swallowed, so the caller gets
     * no signal about whether a file was written.
     */
    public void takeScreenshot(String path) {
        try {
            // 1. 参数校验
            if (path == null || path.isEmpty()) {
                LogUtils.e("trace", "[ScreenShotUtil] Invalid file path");
                return;
            }
            // 2. 获取截图数据
            byte[] imageData = takeScreenshot();
            // A null result covers every rejected precondition as well as a failed or timed-out
            // copy; no stream is opened, so an existing file at the path is left untouched.
            if (imageData == null || imageData.length == 0) {
                LogUtils.e("trace", "[ScreenShotUtil] Failed to capture screenshot");
                return;
            }
            // 3. 保存到文件
            saveScreenshotToFile(imageData, path);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file without append, so an existing file is truncated and replaced. Write errors
     * are logged; a failure in close is rethrown as a RuntimeException, which the Throwable catch
     * in takeScreenshot(String) absorbs.
     */
    private void saveScreenshotToFile(byte[] imageData, String filePath) {
        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(imageData);
            fos.flush();
            LogUtils.i("trace", "[ScreenShotUtil] Screenshot saved to " + filePath);
        } catch (Exception e) {
            LogUtils.e("trace", "[ScreenShotUtil] Failed to write screenshot to file: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
    /**
     * PixelCopy.request exists only from API 26, so older devices get null rather than a fallback
     * capture.
     */
    public byte[] takeScreenshot() {
        // Android版本检查
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LogUtils.d("trace", "[ScreenShotUtil] Requires Android O or later for PixelCopy API.");
            return null;
        }
        // 获取Activity及验证
        Activity activity = Lifecycle.getInstence().getCurrentActivity();
        // The activity comes from the shared Lifecycle tracker; isActivityValid rejects null,
        // finishing and destroyed activities.
        if (!isActivityValid(activity)) {
            LogUtils.d("trace", "[ScreenShotUtil] Activity isn't valid, not taking screenshot.");
            return null;
        }
        LogUtils.e("trace", "[ScreenShotUtil] ScreenShotUtil [takeScreenshot] activity：" + activity.getClass().getSimpleName());
        // 验证Decor view
        Window window = activity.getWindow();
        // peekDecorView returns the decor view only if it already exists and does not create one,
        // so a window that has not been set up gives null here.
        View rootView = window != null ? window.peekDecorView() : null;
        if (!checkViewValidity(window, rootView)) {
            return null;
        }
        // 获取Root view
        rootView = rootView.getRootView();
        // Both bitmaps are sized from the top of this hierarchy. A zero size means no layout has
        // happened yet, and Bitmap.createBitmap would reject a zero dimension.
        if (rootView == null || rootView.getWidth() <= 0 || rootView.getHeight() <= 0) {
            LogUtils.d("trace", "[ScreenShotUtil] Root view is invalid, not taking screenshot.");
            return null;
        }
        // 处理GameActivity
        SurfaceView sfv = isGameActivity(activity) ? extractSurfaceViewFromGameActivity(activity) : null;
        // 执行截屏
        return captureScreenWithPixelCopy(activity, window, rootView, sfv);
    }
    private boolean checkViewValidity(Window window, View rootView) {
        if (window == null) {
            LogUtils.d("trace", "[ScreenShotUtil] Activity window is null, not taking screenshot.");
            return false;
        }

        if (rootView == null) {
            LogUtils.d("trace", "[ScreenShotUtil] DecorView is null, not taking screenshot.");
            return false;
        }

        if (rootView.getVisibility() != View.VISIBLE) {
            LogUtils.d("trace", "[ScreenShotUtil] DecorView visibility is invisible, not taking screenshot.");
            return false;
        }
        return true;
    }

    /**
     * Used only when isGameActivity matched, so the frame can be copied from the SurfaceView
     * instead of the window. It walks up from the runtime class to the first class whose simple
     * name is GameActivity and reads its private mSurfaceView field. Each reflection failure is
     * logged and yields null, and so does a null field value, in which case the window is copied
     * instead.
     */
    private SurfaceView extractSurfaceViewFromGameActivity(Activity activity) {
        try {
            Class<?> clazz = activity.getClass();
            LogUtils.d("trace", "[ScreenShotUtil] Checking for GameActivity: " + clazz.getSimpleName());
            
            // 向上遍历继承链查找GameActivity
            while (clazz != null && !clazz.getSimpleName().equals("GameActivity")) {
                clazz = clazz.getSuperclass();
            }
            
            // If no class in the chain has that simple name, clazz ends as null and the method
            // returns null.
            if (clazz != null) {
                Field field = clazz.getDeclaredField("mSurfaceView");
                field.setAccessible(true);
                return (SurfaceView) field.get(activity);
            }
        } catch (NoSuchFieldException e) {
            LogUtils.e("trace", "[ScreenShotUtil] SurfaceView field not found: " + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtils.e("trace", "[ScreenShotUtil] Cannot access SurfaceView: " + e.getMessage());
        } catch (ClassCastException e) {
            LogUtils.e("trace", "[ScreenShotUtil] Field is not a SurfaceView: " + e.getMessage());
        } catch (Exception e) {
            LogUtils.e("trace", "[ScreenShotUtil] Error extracting SurfaceView: " + e.getMessage());
        }
        return null;
    }
    private byte[] captureScreenWithPixelCopy(Activity activity, Window window, View rootView, SurfaceView sfv) {
        // Both bitmaps take the root view's size so the view layer can later be drawn over the
        // copy at 0,0. Example: a 1080x2400 root view needs two ARGB_8888 bitmaps of 1080*2400*4 =
        // 10,368,000 bytes each when nothing is reused.
        int width = rootView.getWidth();
        int height = rootView.getHeight();

        // 获取可重用的Bitmap
        Bitmap surfaceBitmap = getBitmapForScreenshot(width, height, BITMAP_TYPE_SURFACE);
        Bitmap viewBitmap = getBitmapForScreenshot(width, height, BITMAP_TYPE_VIEW);
        ByteArrayOutputStream outputStream = null;
        // On success the bitmaps are kept for reuse right after encoding. After a finished but
        // failed copy the finally block keeps them. After a timeout or exception they are left
        // out of the cache, since a pending copy or draw may still write into them.
        boolean needRecreateBitmap = true;
        
        try {
            outputStream = new ByteArrayOutputStream();

            // One count comes from the PixelCopy callback and one from the floating-window pass;
            // await returns true only after both have counted down.
            CountDownLatch latch = new CountDownLatch(2);
            AtomicBoolean success = new AtomicBoolean(false);

            // 启动PixelCopy截图Surface层
            requestPixelCopy(window, sfv, surfaceBitmap, mHandler, latch, success);

            // 处理浮动窗口
            processFloatingWindows(activity, viewBitmap, latch);

            // 等待截图完成
            boolean completed = latch.await(CAPTURE_TIMEOUT_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
            
            // success holds only the PixelCopy result; an error while drawing a single floating
            // view is logged and does not fail the capture.
            if (completed && success.get()) {
                needRecreateBitmap = false;
                // processBitmapsAndCompress draws into surfaceBitmap, so the cached copy holds the
                // composed frame until getBitmapForScreenshot erases it.
                byte[] result = processBitmapsAndCompress(surfaceBitmap, viewBitmap);
                saveReusableBitmap(surfaceBitmap, BITMAP_TYPE_SURFACE);
                saveReusableBitmap(viewBitmap, BITMAP_TYPE_VIEW);
                return result;
            } else {
                needRecreateBitmap = completed;
                LogUtils.e("trace", "[ScreenShotUtil] PixelCopy failed or timed out");
                return null;
            }
        } catch (Exception e) {
            needRecreateBitmap = false;
            LogUtils.e("trace", "[ScreenShotUtil] Screenshot capture failed: " + e.getMessage());
            return null;
        } finally {
            // 截图未成功时保存bitmap以供重用
            if (needRecreateBitmap) {
                saveReusableBitmap(surfaceBitmap, BITMAP_TYPE_SURFACE);
                saveReusableBitmap(viewBitmap, BITMAP_TYPE_VIEW);
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    LogUtils.e("trace", "[ScreenShotUtil] Failed to close ByteArrayOutputStream");
                }
            }
        }
    }

    /**
     * Counts the latch down once: immediately when no floating window shares the activity's token,
     * otherwise at the end of the draw runnable. On the main thread the drawing finishes before
     * this method returns; from another thread it is posted to the main thread and the caller's
     * await covers it.
     */
    private void processFloatingWindows(Activity activity, Bitmap targetBitmap, CountDownLatch latch) {
        List<View> floatViews = getFloatWindowViewByToken(activity);
        if (floatViews.isEmpty()) {
            // 没有悬浮窗时，直接标记悬浮窗处理完成
            latch.countDown();
            return;
        }
        
        LogUtils.d("trace", "[ScreenShotUtil] Processing " + floatViews.size() + " floating windows");
        
        Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                // Views are drawn on the main thread; each view's failure is caught so the
                // remaining views and the countdown still run.
                Canvas canvas = new Canvas(targetBitmap);
                for (View floatView : floatViews) {
                    try {
                        drawViewToCanvas(floatView, canvas);
                    } catch (Exception e) {
                        LogUtils.e("trace", "[ScreenShotUtil] Error drawing floating view: " + e.getMessage());
                    }
                }
                latch.countDown();
            }
        };

        // 检查当前线程并选择执行方式
        if (CUtil.isMainThread()) {
            // 已在主线程，直接执行
            drawRunnable.run();
        } else {
            // 不在主线程，切换到主线程执行
            CUtil.runOnMainThread(drawRunnable);
        }
    }

    /**
     * Renders the view at its own size into a temporary bitmap, then copies that into the shared
     * layer at the view's on-screen position. Example: a 300x200 view at screen 50,900 covers x
     * 50..350 and y 900..1100 of the target. The temporary bitmap is recycled even when draw
     * throws.
     */
    private void drawViewToCanvas(View floatView, Canvas canvas) {
        if (floatView.getWidth() <= 0 || floatView.getHeight() <= 0) {
            LogUtils.d("trace", "[ScreenShotUtil] Skip drawing zero-sized view");
            return;
        }
        
        int[] position = new int[2];
        floatView.getLocationOnScreen(position);
        
        Bitmap tempBitmap = Bitmap.createBitmap(floatView.getWidth(), floatView.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            Canvas tempCanvas = new Canvas(tempBitmap);
            floatView.draw(tempCanvas);
            canvas.drawBitmap(tempBitmap, position[0], position[1], null);
        } finally {
            recycleBitmapSafely(tempBitmap);
        }
    }
    /**
     * Draws the floating-window layer over the copied frame in place, then scales and encodes it.
     * A scaled copy is recycled right after compress because only the bytes leave this method;
     * surfaceBitmap itself is kept for the cache.
     */
    private byte[] processBitmapsAndCompress(Bitmap surfaceBitmap, Bitmap viewBitmap) {
        // 混叠两层图片
        Canvas canvas = new Canvas(surfaceBitmap);
        canvas.drawBitmap(viewBitmap, 0, 0, null);
        
        // scale
        int maxDimension = 720;
        Bitmap scaledBitmap = scaleBitmap(surfaceBitmap, maxDimension);
        
        // 压缩为字节数组
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            // 如果创建了缩放后的新bitmap，回收它
            if (scaledBitmap != surfaceBitmap) {
                recycleBitmapSafely(scaledBitmap);
            }
            // An empty stream means compress wrote nothing, and null is returned like every other
            // failure.
            if (baos.size() <= 0) {
                LogUtils.d("trace", "[ScreenShotUtil] Screenshot is 0 bytes");
                return null;
            }
            return baos.toByteArray();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    LogUtils.e("trace", "[ScreenShotUtil] Failed to close ByteArrayOutputStream");
                }
            }
        }
    }
    /**
     * Fits the bitmap inside a maxDimension square and keeps its aspect ratio: the longer side
     * becomes maxDimension and the shorter one is truncated. With 720: 1440x2560 gives ratio
     * 0.5625 and 405x720, 1920x960 gives ratio 2 and 720x360, and 700x500 is returned unchanged.
     */
    private Bitmap scaleBitmap(Bitmap source, int maxDimension) {
        int width = source.getWidth();
        int height = source.getHeight();
        
        if (width <= maxDimension && height <= maxDimension) {
            return source;
        }
        
        float ratio = (float) width / height;
        int newWidth, newHeight;
        
        // A square source takes the else branch and becomes maxDimension on both sides, since the
        // ratio is 1.
        if (ratio > 1) {
            newWidth = maxDimension;
            newHeight = (int) (maxDimension / ratio);
        } else {
            newHeight = maxDimension;
            newWidth = (int) (maxDimension * ratio);
        }
        
        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }
    /**
     * Starts an asynchronous copy into bmp and returns at once; the listener runs on handler,
     * stores the outcome, then releases one latch count.
     */
    private void requestPixelCopy(Window window, SurfaceView sfv, Bitmap bmp, Handler handler, CountDownLatch latch, AtomicBoolean success) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PixelCopy.OnPixelCopyFinishedListener listener = new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    // The flag is set before countDown, so the thread woken from await reads the
                    // final outcome.
                    success.set(copyResult == PixelCopy.SUCCESS);
                    latch.countDown();
                    LogUtils.d("trace", "[ScreenShotUtil] PixelCopy result: " + 
                        (copyResult == PixelCopy.SUCCESS ? "SUCCESS" : "FAILURE"));
                }
            };
            
            if (sfv != null) {
                // 使用SurfaceView截图
                LogUtils.d("trace", "[ScreenShotUtil] Using SurfaceView for PixelCopy");
                PixelCopy.request(sfv, bmp, listener, handler);
            } else {
                // 使用Window截图
                LogUtils.d("trace", "[ScreenShotUtil] Using Window for PixelCopy");
                PixelCopy.request(window, bmp, listener, handler);
            }
        } else {
            // Below API 26 the latch is still counted down, with a failure result, so the waiter
            // is released at once instead of waiting out the timeout.
            success.set(false);
            latch.countDown();
        }
    }


    /**
     * The JELLY_BEAN_MR1 guard is needed because Activity.isDestroyed exists only from API 17.
     */
    private static boolean isActivityValid(Activity activity) {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed();
    }

    /**
     * Finds the other windows tied to the activity. The activity's decor view is located in
     * UnitraceWindow's view list, and each other entry is returned if its layout params token is
     * the decor view's window token, null, or the token in the activity window's own params.
     * Tokens are compared by identity.
     */
    public static List<View> getFloatWindowViewByToken(Activity fragmentActivity) {
        View rootView = fragmentActivity.getWindow().getDecorView();
        IBinder token_activity =  rootView.getWindowToken();

        List<View> list = new ArrayList<>();
        // Both lists are copied and indexed with the same i. When their sizes differ a window
        // changed between the reads, so no floating views are returned.
        List<View> views = new ArrayList<>(UnitraceWindow.getViews());
        int index = views.indexOf(rootView);
        if(index < 0){
            return list;
        }
        List<WindowManager.LayoutParams> params = new ArrayList<>(UnitraceWindow.getParams());
        if (params.size() != views.size()) {
            return list;
        }

        // This is the token in the activity window's own layout params, which may differ from the
        // decor view's window token read above.
        IBinder token_first_front = params.get(index).token;
        for(int i = 0; i < params.size();i++){
            WindowManager.LayoutParams param = params.get(i);
            IBinder token_view = param.token;

            // index != i
            if(i != index
                    && (token_view == token_activity
                    || token_view == null
                    || token_view == token_first_front )){  // 跟首个Activity一个层级

                View view = views.get(i);
                LogUtils.i("trace","Lifecycle [getFloatWindowViewByToken] index:"+view.toString()+" name:"+view.getClass().getName());
                list.add(view);
            }
        }

        return list;
    }

    
    /**
     * 判断当前页面是否为GameActivity
     */
    private boolean isGameActivity(Activity activity) {
        LogUtils.i("trace","Lifecycle [isGameActivity] activity="+activity);
        // Compares the fully qualified name along the whole superclass chain, so subclasses of
        // GameActivity also match; each class checked is logged.
        Class<?> clazz = activity.getClass();
        while (clazz != null) {
            LogUtils.i("trace","Lifecycle [isGameActivity] clazz="+clazz.getName());
            if ("com.google.androidgamesdk.GameActivity".equals(clazz.getName())) {
                return true;
            }
            clazz = clazz.getSuperclass();
        }
        return false;
    }

    // 最大尺寸限制，可根据需求调整
    private static final int MAX_BITMAP_DIMENSION = 720;
    // JPEG压缩质量，可根据需求调整
    private static final int JPEG_QUALITY = 80;

    /**
     * 获取可重用的Bitmap
     */
    private Bitmap getBitmapForScreenshot(int width, int height, int type) {
        // Hands out the cached bitmap only when it exists, is not recycled and has the requested
        // size. Otherwise a new bitmap is allocated, and any cached one stays in its field until
        // saveReusableBitmap replaces and recycles it.
        Bitmap reusableBitmap = type == BITMAP_TYPE_SURFACE ? mReusableSurfaceBitmap : mReusableViewBitmap;
        String typeName = type == BITMAP_TYPE_SURFACE ? "Surface" : "View";
        
        if (reusableBitmap == null || reusableBitmap.isRecycled() || 
            mReusableWidth != width || mReusableHeight != height) {
            LogUtils.d("trace", "[ScreenShotUtil] Creating new " + typeName + " bitmap: " + width + "x" + height);
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        
        LogUtils.d("trace", "[ScreenShotUtil] Reusing " + typeName + " bitmap: " + width + "x" + height);
        // The reused bitmap still holds the previous composed frame; clearing it to transparent
        // keeps old pixels out of areas that the new copy or the floating views do not cover.
        reusableBitmap.eraseColor(0); // 清空bitmap内容
        if (type == BITMAP_TYPE_SURFACE) {
            // Clearing the field moves ownership to the capture, so a bitmap abandoned after a
            // timeout is not recycled by a later save.
            mReusableSurfaceBitmap = null; // 移除引用
        } else {
            mReusableViewBitmap = null; // 移除引用
        }
        return reusableBitmap;
    }
    
    /**
     * 保存Bitmap以供重用
     */
    private void saveReusableBitmap(Bitmap bitmap, int type) {
        // A null or already recycled bitmap is ignored and the existing cache entry kept.
        if (bitmap != null && !bitmap.isRecycled()) {
            if (type == BITMAP_TYPE_SURFACE) {
                // The entry being replaced is recycled. It is null when this same bitmap came from
                // the cache, and holds an older bitmap when this call's bitmap was newly allocated
                // for a different size.
                recycleBitmapSafely(mReusableSurfaceBitmap); // 回收旧的Surface bitmap
                mReusableSurfaceBitmap = bitmap;
                LogUtils.d("trace", "[ScreenShotUtil] Saved Surface bitmap for reuse: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            } else {
                recycleBitmapSafely(mReusableViewBitmap); // 回收旧的View bitmap
                mReusableViewBitmap = bitmap;
                LogUtils.d("trace", "[ScreenShotUtil] Saved View bitmap for reuse: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
            // Both types share this recorded size, which stays consistent because the two bitmaps
            // of a capture always have the same dimensions.
            mReusableWidth = bitmap.getWidth();
            mReusableHeight = bitmap.getHeight();
        }
    }

    /**
     * 安全回收Bitmap
     */
    private void recycleBitmapSafely(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so cache fields and temporaries can be passed
        // without checks.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
