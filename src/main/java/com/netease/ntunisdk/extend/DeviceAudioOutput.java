/*
 * Answers requests to report the current audio output route and to watch for route changes. A
 * "fetch" action reports once through getCurrentAudioOutputDevice. A "monitor" action with switch
 * "1" registers an AudioDeviceCallback that runs the same report whenever output devices are added
 * or removed, and switch "0" unregisters it. Each report picks one output device by a fixed
 * priority and sends the request object back to the SDK with a one-entry "output" array. The
 * callback field is the only state kept between calls.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAudioOutput implements ExtendFuncManager.ExtendFuncInterface {
    private static final String TAG = "DeviceAudioOutputTAG";
    /**
     * The single method id under which ExtendFuncManager routes requests to this class.
     */
    private static final String[] METHODIS = new String[]{"deviceAudioOutputInfo"};
    private AtomicBoolean isCalling = new AtomicBoolean(false);
    /**
     * Holds the registered callback between a monitor "1" request and a later "0" request; it is
     * null whenever nothing is registered.
     */
    AudioDeviceCallback audioDeviceCallback;
    Timer timer;
    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }

    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context, Object... paras) {
    }

    @Override
    public void extendFunc(String methodId, final JSONObject object, final SdkBase sdkBase, final Context context) {
        try {
            // optString gives an empty string when "action" is missing, so such a request matches
            // neither branch and gets no reply.
            String action = object.optString("action");
            if ("fetch".equalsIgnoreCase(action)) {
                getCurrentAudioOutputDevice(object, context, sdkBase);
            } else if ("monitor".equalsIgnoreCase(action)) {
                String switchM = object.optString("switch");
                final AudioManager audioManager =  (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager == null) {
                    UniSdkUtils.i(TAG,"audioManager == null");
                    ExtendCode.formatResult(object, ExtendCode.UNKNOWN_ERROR);
                    sdkBase.extendFuncCall(object.toString());
                    return;
                }
                // AudioDeviceCallback and getDevices need API 23 (M); below that, a monitor
                // request is answered with UNKNOWN_ERROR.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if ("1".equals(switchM)) {
                        // A callback built earlier is reused, so repeated "1" requests keep
                        // reporting into the object, context and SdkBase captured by the first
                        // one.
                        if (audioDeviceCallback == null) {
                            audioDeviceCallback = new AudioDeviceCallback() {
                                @Override
                                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                                    getCurrentAudioOutputDevice(object, context, sdkBase);
                                }

                                @Override
                                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                                    getCurrentAudioOutputDevice(object, context, sdkBase);
                                }
                            };
                        }
                        // A null Handler makes the platform deliver these callbacks on the main
                        // looper's thread.
                        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null);
                    } else if ("0".equals(switchM)) {
                        if (audioDeviceCallback == null) {
                            UniSdkUtils.i(TAG,"audioDeviceCallback == null");
                        } else {
                            audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
                            // Clearing the field lets the next "1" request build a new callback
                            // that captures that request's object; a second "0" in a row only
                            // logs.
                            audioDeviceCallback = null;
                        }
                    }
                } else {
                    ExtendCode.formatResult(object, ExtendCode.UNKNOWN_ERROR);
                    sdkBase.extendFuncCall(object.toString());
                    UniSdkUtils.i(TAG,"Build.VERSION.SDK_INT too low");
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, so a failure here sends nothing back to the caller.
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Reads the output device list, keys each device's product name by its type, and walks a fixed
     * priority list from HDMI down to earpiece, falling back to "unknown" with an empty name.
     * Example: if a wired headset and the built-in speaker are both listed, the TYPE_WIRED_HEADSET
     * branch wins and "headphone" is sent with the headset's product name. Below API 23 no report
     * is made.
     */
    private void getCurrentAudioOutputDevice(JSONObject object, Context context, SdkBase sdkBase) {
        AudioManager audioManager =  (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            UniSdkUtils.i(TAG,"audioManager == null");
            ExtendCode.formatResult(object, ExtendCode.UNKNOWN_ERROR);
            sdkBase.extendFuncCall(object.toString());
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] deviceList = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            HashMap<Integer, String> deviceMap = new HashMap<>();
            for (AudioDeviceInfo d : deviceList) {
                UniSdkUtils.d(TAG,"device: " + d.getType() + ", " + d.getProductName());
                // When two outputs share a type, the later one in the list overwrites the earlier,
                // so its product name is the one reported.
                deviceMap.put(d.getType(), d.getProductName().toString());
            }

            // Report the highest-priority output: HDMI, wired, Bluetooth, then built-in
            if (deviceMap.containsKey(AudioDeviceInfo.TYPE_HDMI)) {
                currentAudioOutputCallback(object, sdkBase, "HDMI", Objects.requireNonNull(deviceMap.get(AudioDeviceInfo.TYPE_HDMI)));
            } else if (deviceMap.containsKey(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)) {
                currentAudioOutputCallback(object, sdkBase, "headphone", Objects.requireNonNull(deviceMap.get(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)));
            } else if (deviceMap.containsKey(AudioDeviceInfo.TYPE_WIRED_HEADSET)) {
                currentAudioOutputCallback(object, sdkBase, "headphone", Objects.requireNonNull(deviceMap.get(AudioDeviceInfo.TYPE_WIRED_HEADSET)));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && deviceMap.containsKey(AudioDeviceInfo.TYPE_BLE_HEADSET)) {
                currentAudioOutputCallback(object, sdkBase, "bluetooth_lower", Objects.requireNonNull(deviceMap.get(AudioDeviceInfo.TYPE_BLE_HEADSET)));
            } else if (deviceMap.containsKey(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)) {
                currentAudioOutputCallback(object, sdkBase, "bluetooth", Objects.requireNonNull(deviceMap.get(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)));
            } else if (deviceMap.containsKey(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)) {
                currentAudioOutputCallback(object, sdkBase, "bluetooth", Objects.requireNonNull(deviceMap.get(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)));
            } else if (deviceMap.containsKey(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)) {
                currentAudioOutputCallback(object, sdkBase, "speaker", Objects.requireNonNull(deviceMap.get(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)));
            } else if (deviceMap.containsKey(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)) {
                currentAudioOutputCallback(object, sdkBase, "receiver", Objects.requireNonNull(deviceMap.get(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)));
            } else{
                currentAudioOutputCallback(object, sdkBase, "unknown", "");
            }
        }
    }

    /**
     * Builds {"name", "type"}, wraps it in a one-element "output" array on the caller's object and
     * hands the whole object to the SDK. The put replaces any "output" left by an earlier report,
     * which matters because monitor callbacks reuse one object. A JSONException is only logged and
     * nothing is sent.
     */
    private void currentAudioOutputCallback(JSONObject object, SdkBase sdkBase, String type, String name) {
        try {
            JSONObject output = new JSONObject();
            output.put("name", name);
            output.put("type", type);

            JSONArray outputList = new JSONArray();
            outputList.put(output);

            object.put("output", outputList);
            sdkBase.extendFuncCall(object.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onResume(SdkBase sdkBase, Context context) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {

    }
}
