/*
 * Collects device facts into small JSON objects with short coded keys, one object per area: GPU
 * strings from a temporary OpenGL surface, CPU details, storage sizes, and build properties plus
 * screen metrics. Each getter builds and returns a fresh object. A JSONException is logged through
 * DFSLog, and the object is returned with whatever was put before the failure. The GPU getter
 * alone is asynchronous: it returns an object that a posted task fills about 50 ms later, so it
 * needs an Activity and its result should be read only after that delay.
 */
package com.netease.epay.brick.dfs.environment;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.ViewGroup;

import com.netease.epay.brick.dfs.DFSLog;
import com.netease.epay.brick.dfs.utils.CpuUtil;
import com.netease.epay.brick.dfs.utils.RendererUtil;
import com.netease.epay.brick.dfs.utils.RomUtil;
import com.netease.epay.brick.dfs.utils.ScreenUtil;
import com.netease.epay.brick.dfs.utils.StorageUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoHelper {

    /**
     * Returns null for any context that is not an Activity. Otherwise it returns an empty object
     * at once, and keys g0 to g2 appear only after the delayed task runs. A GL string that is
     * still null at that point leaves its key absent, because JSONObject.put with a null value
     * removes the mapping.
     */
    public static JSONObject getGPUInfo(Context context) {

            if (context instanceof Activity) {

                final JSONObject gpuInfo = new JSONObject();

                final RendererUtil rendererUtil = new RendererUtil();
                // The view has to be attached to the activity's content before its surface is
                // created and the renderer runs. It stays attached as a 1x1 view until the
                // posted task has read the GL strings.
                final GLSurfaceView gls = new GLSurfaceView(((Activity) context));
                ((Activity) context).addContentView(gls, new ViewGroup.LayoutParams(1, 1));
                // The client version and config chooser must be set before setRenderer, which
                // GLSurfaceView enforces. The config asks for 8-bit red, green, blue and alpha
                // with no depth or stencil buffer.
                gls.setEGLContextClientVersion(1);
                gls.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
                gls.setRenderer(rendererUtil);

                // the renderer fills in the GL strings once the surface is created
                gls.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gpuInfo.put("g0", rendererUtil.gl_vendor);
                            gpuInfo.put("g1", rendererUtil.gl_renderer);
                            gpuInfo.put("g2", rendererUtil.gl_version);
                        } catch (JSONException e) {
                            DFSLog.print("gpuinfo ：" + e);
                        }
                        // Removing the view detaches it from the activity, which ends its GL
                        // surface. The null check covers a view that is already detached.
                        ViewGroup parent = (ViewGroup) gls.getParent();
                        if (parent != null) {
                            parent.removeView(gls);
                        }
                    }
                }, 50);

                return gpuInfo;
            }
            return null;

    }


    public static JSONObject getCpuInfo(){
        JSONObject cpuInfo = new JSONObject();
        try {
            cpuInfo.put("c0", CpuUtil.getCpuName());
            cpuInfo.put("c1", CpuUtil.getCpuHardware());
            cpuInfo.put("c2", Runtime.getRuntime().availableProcessors());
            cpuInfo.put("c3", CpuUtil.getMinCpuFreq());
            cpuInfo.put("c4", CpuUtil.getMaxCpuFreq());
        } catch (JSONException e) {
            DFSLog.print("cpuinfo ："+e);
        }
        return cpuInfo;
    }

    public static JSONObject getStorageInfo(){
        JSONObject stoInfo = new JSONObject();
        try {
            stoInfo.put("s0",StorageUtil.getTotalInternalMemorySize());
            stoInfo.put("s1",StorageUtil.getTotalExternalMemorySize());
        } catch (JSONException e) {
            DFSLog.print("stoInfo ："+e);
        }
        return stoInfo;
    }

    public static JSONObject getHardwareInfo(Context context){
        JSONObject hardwareInfo = new JSONObject();
        try {
            hardwareInfo.put("h0",RomUtil.readSysProperty("ro.product.manufacturer", null));
            hardwareInfo.put("h1",RomUtil.readSysProperty("ro.product.board", null));
            hardwareInfo.put("h2",RomUtil.readSysProperty("ro.product.device", null));
            hardwareInfo.put("h3",RomUtil.readSysProperty("ro.product.name", null));
            hardwareInfo.put("h4",RomUtil.readSysProperty("ro.product.model", null));
            hardwareInfo.put("h5",RomUtil.readSysProperty("ro.product.brand", null));
            // Arrays.toString gives the ABI list in bracket form, for example "[arm64-v8a,
            // armeabi-v7a]".
            hardwareInfo.put("h6", Arrays.toString(Build.SUPPORTED_ABIS));
            hardwareInfo.put("h7", getScreenResolution(context));
            hardwareInfo.put("h8", ScreenUtil.getScreenDensityDpi());
        } catch (JSONException e) {
            DFSLog.print("hardwareInfo ："+e);
        }

        return hardwareInfo;

    }

    private static String getScreenResolution(Context context) {
        // Joins width and height with an asterisk, for example 1080 and 2340 give "1080*2340".
        return ScreenUtil.getScreenWidth(context) + "*" + ScreenUtil.getScreenHeight(context);
    }





}
