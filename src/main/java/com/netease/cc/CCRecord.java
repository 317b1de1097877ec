/*
 * Wraps the native recording library behind ICCRecord. Initialisation adds a device description to
 * the caller's JSON config before passing it to RecordLib.Init, and most other calls forward
 * straight to RecordLib. An atomic idle/ready flag makes repeated init calls return early until
 * ccGameRecordUnInit resets it. LUT texture work goes to a LutFilterManager that is created on
 * first use and kept afterwards. The byte-array voice overloads copy into direct buffers before
 * forwarding.
 */
package com.netease.cc;

import android.opengl.EGLContext;
import android.os.Build;

import app.filter.LutFilterManager;
import app.logging.Logger2;

import com.netease.cc.recordlib.RecordLib;
import com.netease.cc.utils.EventCallback;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class CCRecord implements ICCRecord {
    private final static int idleState = 0;
    private final static int readyState = 1;

    /**
     * Only ccGameRecordInit sets readyState, and only after a zero result from RecordLib.Init.
     * Only ccGameRecordUnInit sets it back to idleState, and ccGameRecordInit is the only method
     * that reads it.
     */
    private AtomicInteger state = new AtomicInteger(idleState);
    /**
     * Sent in the device info as both sdk_version and sdk_build, and returned by getVersion.
     */
    private static int sdkVersion = 20001;

    // 用于处理LUT滤镜的管理器
    private LutFilterManager lutFilterManager;

    // 生成deviceId
    private String deviceId() {
        // Build.ID, MODEL and HOST are concatenated, so the same three values always hash to the
        // same id, including on different devices that share them.
        String identifier = sha1Hex(Build.ID + Build.MODEL + Build.HOST);
        // A SHA-1 hex digest is 40 characters, so this yields groups of 8, 4, 4, 4 and 20
        // characters. For example, a digest starting 0123456789abcdef becomes
        // 01234567-89ab-cdef-... and its last group is 20 characters long.
        return identifier.substring(0, 8) + "-" +
                identifier.substring(8, 12) + "-" +
                identifier.substring(12, 16) + "-" +
                identifier.substring(16, 20) + "-" +
                identifier.substring(20);
    }

    // SHA1哈希
    private String sha1Hex(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // getBytes encodes with the platform default charset.
            byte[] digest = md.digest(input.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x formats a byte as unsigned, so -1 becomes ff and 10 becomes 0a, giving
                // exactly two digits per byte.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Within ccGameRecordInit, a null here makes deviceId's substring throw, and that
            // exception is caught and returned as -1001.
            return null;
        }
    }
    @Override
    public int ccGameRecordExecuteCommand(String command) {
        Logger2.info("CCRecord", "ccGameRecordExecuteCommand- " + command);
        return RecordLib.Command(command);
    }

    @Override
    public int ccGameRecordInit(String config, CCGameRecordCallback callback) {
        // A second init while ready returns success without storing the new callback or reading
        // the new config.
        if (this.state.get() == readyState) {
            return 0;
        }
        // The callback goes into a static field before any validation, so it stays installed even
        // when init then fails.
        EventCallback.gameRecordCallback = callback;
        try {

            Logger2.setLevel(1);

            JSONObject deviceInfo = new JSONObject();

            String system = "android";
            String version = Build.VERSION.RELEASE;
            String model = Build.MODEL;
            String client = deviceId();
            String mac = "-2";
            String sdkStr = String.valueOf(sdkVersion);
            // device_id and client_no carry the same value.
            String clientNum = client;

            deviceInfo.put("system", system);
            deviceInfo.put("sys_version", version);
            deviceInfo.put("device", model);
            deviceInfo.put("device_id", client);
            deviceInfo.put("mac", mac);
            deviceInfo.put("sdk_version", sdkStr);
            deviceInfo.put("sdk_build", sdkStr);
            deviceInfo.put("client_no", clientNum);

            // A config that is not a JSON object throws JSONException, which is returned as -1001.
            // put replaces any deviceInfo key the caller supplied.
            JSONObject sdkConfig = new JSONObject(config);
            sdkConfig.put("deviceInfo", deviceInfo);

            int result = RecordLib.Init(sdkConfig.toString());
            // A nonzero native result is returned unchanged and the state stays idle, so init can
            // be retried.
            if (result != 0) {
                Logger2.error("CCRecord", "CCGameRecordInit Failed " + result);
                return result;
            }
            state.set(readyState);
            Logger2.info("CCRecord", "CCGameRecordInit Success, SDK Version is " + sdkVersion);

        } catch (Throwable t) {
            Logger2.error("CCRecord", t.toString());
            return -1001;
        }
        return 0;
    }

    @Override
    public void ccGameRecordProcessTextureWithLut(int inputTexture, int width, int height, String lutPath, EGLContext mainEGLContext, LutFilterCallback callback) {
        // 如果管理器还不存在，就创建它。
        if (lutFilterManager == null) {
            // The instance is kept after either release path, so later calls reuse it rather than
            // building a new one.
            lutFilterManager = new LutFilterManager();
            Logger2.info("CCRecord", "LutFilterManager initialized on demand");
        }
        // 将工作委托给管理器。
        Logger2.info("CCRecord", "Delegating texture processing to LutFilterManager");
        lutFilterManager.processTexture(inputTexture, width, height, lutPath, mainEGLContext, callback);
    }

    @Override
    public void ccGameRecordPushGameVoice(ByteBuffer pcmData, int length) {
        // This short form passes zero for sample rate, channels and data width.
        RecordLib.PushGameVoice(pcmData, length, 0, 0, 0);
    }

    @Override
    public void ccGameRecordReleaseLutResources() {
        if (lutFilterManager == null) {
            Logger2.warn("CCRecord", "LutFilterManager not initialized.");
            return;
        }
        // 释放工作委托给管理器。
        Logger2.info("CCRecord", "Delegating LUT resource release to LutFilterManager");
        // The field is not cleared, so ccGameRecordUpdateTextureWithLut and later processing calls
        // still reach this manager.
        lutFilterManager.release();
    }

    @Override
    public int ccGameRecordStartCapture(String param, RecordConfig config) {
        if (null == config) {
            Logger2.info("CCRecord", "RecordConfig need by java is null, Create default config");
            // A null config is replaced with the builder's defaults, so RecordLib.StartCapture
            // never receives null from here.
            config = new RecordConfig.Builder().build();
        }

        return RecordLib.StartCapture(param, config);
    }

    @Override
    public int ccGameRecordStartRecord(String jsonConfig) {
        Logger2.info("CCRecord", "ccGameRecordStartRecord: jsonParam:" + jsonConfig);
        return RecordLib.StartRecord(jsonConfig);
    }

    @Override
    public void ccGameRecordStop(Constants.GameRecordType type) {
        RecordLib.StopRecord(type.getValue());
    }

    @Override
    public void ccGameRecordUnInit() {
        // 在反初始化时，清理管理器资源
        if (lutFilterManager != null) {
            lutFilterManager.release();
        }
        // The state returns to idle before native teardown, so the next ccGameRecordInit runs in
        // full again.
        state.set(idleState);
        RecordLib.UnInitRecord();
        Logger2.info("CCRecord", "ccGameRecordUnInit Success");
    }

    @Override
    public void ccGameRecordUpdateTextureWithLut() {
        if (lutFilterManager == null) {
            Logger2.warn("CCRecord", "LutFilterManager not initialized. Must call ccGameRecordProcessTextureWithLut first.");
            return;
        }
        Logger2.info("CCRecord", "Delegating texture update to LutFilterManager");
        lutFilterManager.refreshTexture();
    }

    /**
     * Not part of ICCRecord; returns the same number that init sends as sdk_version.
     */
    public int getVersion() {
        return sdkVersion;
    }

    @Override
    public void ccGameRecordPushGameVoice(ByteBuffer pcmData, int length, int sampleRate, int channels, int dataWidth) {
        RecordLib.PushGameVoice(pcmData, length, sampleRate, channels, dataWidth);
    }

    @Override
    public void ccGameRecordPushGameVoice(byte[] pcmData, int length) {
        // The whole array is copied into a new direct buffer whatever length says, and length is
        // forwarded separately.
        ByteBuffer buffer = ByteBuffer.allocateDirect(pcmData.length);
        buffer.put(pcmData);
        ccGameRecordPushGameVoice(buffer, length);
    }

    @Override
    public void ccGameRecordPushGameVoice(byte[] pcmData, int length, int sampleRate, int channels, int dataWidth) {
        // Same copying as the short byte-array form, with the format values forwarded unchanged.
        ByteBuffer buffer = ByteBuffer.allocateDirect(pcmData.length);
        buffer.put(pcmData);
        ccGameRecordPushGameVoice(buffer, length, sampleRate, channels, dataWidth);
    }
}
