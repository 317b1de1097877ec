/*
 * Runs face detection on the latest camera frame and saves chosen frames as JPEG files plus a JSON
 * report, zipped for a result callback. onPreviewFrame stores the newest buffer; detectFace reads
 * it, calls AIFaceSuite, and processFrame either builds an action-frame sequence and base image
 * (mode 1) or keeps each time window's best-scoring frames (mode 3). Saves and deletes run as
 * tasks on workHandler, counted in pendingTasks. After requestSave, flushPendingFrames runs only
 * once that count is zero, picks the report's frames and posts SaveInfoTask, whose outcome reaches
 * FaceResultListener on callbackHandler.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.netease.aoe.AIFaceSuite;
import com.netease.aoe.FaceQualityParams;
import com.netease.aoe.FaceStatus;
import com.netease.cloud.nos.android.utils.LogUtil;
import com.netease.glfacedetect.bean.ColorStep;
import com.netease.glfacedetect.bean.DetectReport;
import com.netease.glfacedetect.bean.FaceActionInfo;
import com.netease.glfacedetect.bean.FaceDetectActionParam;
import com.netease.glfacedetect.bean.FaceLightingInfo;
import com.netease.glfacedetect.video.cameraview.CameraFrame;
import com.netease.glfacedetect.video.cameraview.FrameListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FaceRecognizeHelper implements FrameListener {

    /**
     * Images and face_infos.json live in origin/, while the zip sits one level above it, so
     * zipping origin/ packs the JSON with the images but never the zip itself.
     */
    private static final String FACE_INFOS_DIR = CacheFileUtils.getVideoDir() + "/face_infos/";
    final String originDir = FACE_INFOS_DIR + "origin/";
    final String infoJsonPath = originDir + "face_infos.json";
    final String infoZipPath = FACE_INFOS_DIR + "face_infos.zip";
    private AIFaceSuite faceSuite;
    private Handler workHandler;
    Handler callbackHandler;
    DetectReport detectReport;

    /**
     * Action frames keyed by their frameIndex as a string; the same map object is the report's
     * faceActionInfoMap.
     */
    private Map pendingFrameMap;
    /**
     * Frames chosen by flushPendingFrames, keyed by the number parsed from the file name; the same
     * map object is the report's faceLightingInfoMap.
     */
    private Map faceInfoMap;
    private int frameIndex = 1;
    /**
     * Mode 1 holds at most the three latest status-15 frames here until a status 0 or 20 frame
     * moves them into pendingFrameMap.
     */
    private Queue<FaceActionInfo> pendingFrames;

    /**
     * Numbers mode 3 image files, e.g. 7 gives 7.jpg; flushPendingFrames parses that number back
     * as the map key.
     */
    private int fileIndex = 1;

    /**
     * 当前的分辨率
     */
    int frameWidth, frameHeight;
    /**
     * Replaced as a whole object by onPreviewFrame, so a reader that copies the reference gets
     * data and timestamp from the same frame.
     */
    private volatile FrameBuffer frameBuffer = new FrameBuffer();
    private FaceDetectActionParam config;
    /**
     * Set by each detectFace call: 1 records action frames, 3 collects top-scoring frames per
     * window, any other value records nothing.
     */
    private int mode;

    private FaceQualityParams qualityParams;
    /**
     * Passed to faceDetectStatus as its last argument; setFaceConfig can only turn it on,
     * setMirrored sets it either way.
     */
    private boolean mirrored = false;
    /**
     * Count of save and delete tasks posted but not yet finished; each post increments it first
     * and the task decrements it when it finishes.
     */
    AtomicInteger pendingTasks = new AtomicInteger();
    /**
     * One queue per time window in creation order; getCurrentQueue uses the last one, creating a
     * window-less queue if the list is empty.
     */
    private List<PriorityQueue<FaceLightingInfo>> frameQueues = new ArrayList<>();
    /**
     * Set by requestSave; flushPendingFrames does nothing until it is true.
     */
    private AtomicBoolean saveRequested = new AtomicBoolean(false);

    private long startTime = 0;
    FaceResultListener resultListener;
    /**
     * The mirror argument of the latest detectFace call; SaveFrameTask mirrors images only when it
     * is false.
     */
    boolean mirroredFlag;

    /**
     * MD5 of each image accepted into the report, used to drop byte-identical images in later
     * windows and later flushes.
     */
    private List<String> savedMd5s = new ArrayList<>();

    private static final String TAG = "FaceRecognizeHelper";

    /**
     * PriorityQueue does not override equals or hashCode, so lookups match the exact queue object
     * and are unaffected by adding or removing its entries.
     */
    public Map<PriorityQueue<FaceLightingInfo>, TimeWindow> timeWindows = new HashMap<>();



    /**
     * initRecord must follow the map creation, since the report keeps references to those same
     * maps; clearOriginDir then removes files left in origin/.
     */
    public FaceRecognizeHelper(Context context, Handler callbackHandler, Handler workHandler) {
        faceSuite = new AIFaceSuite(context);
        pendingFrames = new LinkedList<>();
        pendingFrameMap = new HashMap();
        faceInfoMap = new HashMap<String, FaceLightingInfo>();
        this.callbackHandler = callbackHandler;
        this.workHandler = workHandler;
        initRecord();
        clearOriginDir();
    }


    /**
     * Only stores the frame; detection happens when detectFace is called and uses whichever frame
     * arrived last, so frames between calls are skipped.
     */
    @Override
    public void onPreviewFrame(final CameraFrame frame, final byte[] data, long timestamp) {
        FrameBuffer buffer = new FrameBuffer();
        buffer.data = data;
        // This timestamp is compared with window bounds taken from System.currentTimeMillis, so it
        // must be on that clock for windows to match.
        buffer.timestamp = timestamp;
        frameBuffer = buffer;
    }

    // mirror：预览是否镜像
    public int detectFace(int channel, int height, int width, int rotate, boolean mirror,
                          float[] existParams, boolean flag, int mode, ColorStep colorStep) {
        // The target queue is fixed before detection; width and height are kept for SaveFrameTask,
        // which reads them when its task runs.
        PriorityQueue<FaceLightingInfo> currentQueue = getCurrentQueue();
        this.mode = mode;
        frameHeight = height;
        frameWidth = width;
        // One read of the volatile field, so data and timestamp below belong to the same frame
        // even if onPreviewFrame replaces it meanwhile.
        FrameBuffer buffer = frameBuffer;
        // False when the queue has no window, so frames before the first startTimeWindow are never
        // collected in mode 3.
        boolean check = checkTimeWindow(currentQueue, buffer.timestamp);
        FaceStatus faceStatus = faceSuite.faceDetectStatus(channel, buffer.data, frameWidth,
                frameHeight, rotate, mirror, existParams, flag, mirrored);
        this.mirroredFlag = mirror;
        processFrame(faceStatus, buffer.data, existParams, colorStep, currentQueue, check, buffer.timestamp);
        return faceStatus.current_face_status;
    }

    private void processFrame(FaceStatus faceStatus, byte[] data, float[] existParams,
                              ColorStep colorStep, PriorityQueue<FaceLightingInfo> currentQueue,
                              boolean check, long timestamp) {
        // Mode 1: status 15 frames are buffered, status 0 or 20 commits them plus the current
        // frame, and any other status discards the sequence.
        if (mode == 1) {
            switch (faceStatus.current_face_status) {
                case 0:
                case 20:
                    for (FaceActionInfo info : pendingFrames) {
                        // Buffered frames get consecutive keys ahead of the committing frame:
                        // frameIndex 4 with two buffered gives keys 4 and 5, the current frame 6,
                        // and leaves frameIndex at 7.
                        pendingFrameMap.put(frameIndex + "", info);
                        frameIndex++;
                    }
                    pendingFrames.clear();
                    float[] transformLandmarks = transformLandmarks(faceStatus);
                    pendingFrameMap.put(frameIndex + "", new FaceActionInfo(faceStatus, transformLandmarks, existParams));
                    frameIndex++;
                    // The format has no placeholder, so the name is always base.jpg; each commit
                    // saves over the previous base image and fileIndex is unchanged.
                    String s = String.format("base.jpg", fileIndex + "");
                    FaceLightingInfo lightingInfo = new FaceLightingInfo(s, colorStep, faceStatus, transformLandmarks, existParams, 0);
                    saveFrame(lightingInfo, data);
                    detectReport.baseImage = lightingInfo;
                    break;
                case 15:
                    // Drops the oldest once three are held, so after the add at most three remain.
                    if (!pendingFrames.isEmpty() && pendingFrames.size() > 2) {
                        pendingFrames.poll();
                    }
                    pendingFrames.add(new FaceActionInfo(faceStatus, transformLandmarks(faceStatus), existParams));
                    break;
                default:
                    // Restarts numbering at 0 and throws away both buffered and committed action
                    // frames.
                    frameIndex = 0;
                    pendingFrames.clear();
                    pendingFrameMap.clear();
                    break;
            }

        } else if (mode == 3) {
            // Mode 3 collects only when a limit above zero is configured, the face status is 0 and
            // the frame's timestamp falls inside the current window.
            if (getMaxQueueSize() > 0 && faceStatus.current_face_status == 0 && check) {
                Log.d("人脸识别_动画_时间戳", "当前使用的时间戳" + timestamp + ",当前放入的index" + frameQueues.indexOf(currentQueue) + "，分数" + faceStatus.face_score);
                // Not full yet: every qualifying frame is kept and saved.
                if (currentQueue.size() < getMaxQueueSize()) {
                    float[] transformLandmarks = transformLandmarks(faceStatus);
                    String s = String.format("%s.jpg", fileIndex + "");
                    FaceLightingInfo lightingInfo = new FaceLightingInfo(s, colorStep, faceStatus, transformLandmarks, existParams, System.currentTimeMillis() - startTime);
                    currentQueue.add(lightingInfo);
                    saveFrame(lightingInfo, data);
                } else {
                    // Full: the comparator keeps the lowest score at the head, so only a better
                    // frame replaces it. With limit 3 and scores 0.6, 0.8, 0.9, a 0.7 frame
                    // removes 0.6 and its file; a 0.5 frame is ignored.
                    if (currentQueue.peek().faceScore < faceStatus.face_score) {
                        // 这是一个新的对其数据，得先删除图片
                        float[] transformLandmarks = transformLandmarks(faceStatus);
                        String s = String.format("%s.jpg", fileIndex + "");
                        FaceLightingInfo lightingInfo = new FaceLightingInfo(s, colorStep, faceStatus, transformLandmarks, existParams, System.currentTimeMillis() - startTime);
                        FaceLightingInfo remove = currentQueue.poll();
                        deleteFrame(remove);
                        currentQueue.add(lightingInfo);
                        saveFrame(lightingInfo, data);
                    }
                }
                // Advances for every qualifying frame, kept or not, so names can skip numbers but
                // are not reused before release.
                fileIndex++;
            }
        }
    }


    /**
     * A null entry is ignored without touching the count.
     */
    private void deleteFrame(final FaceLightingInfo oldLightingInfo) {
        if (oldLightingInfo == null) {
            return;
        }
        // Incremented before posting, so a task finishing on the work thread cannot see zero while
        // this delete is still queued.
        pendingTasks.incrementAndGet();
        LogUtil.d(TAG, "删除前一图片：" + pendingTasks.get());
        final String fileName = oldLightingInfo.name;
        workHandler.post(new DeleteFrameTask(this, fileName));
    }

    /**
     * Null data is logged and skipped without counting, so no task is left to decrement. No copy
     * of the array is made here or in SaveFrameTask, so it must stay unchanged until the task
     * runs.
     */
    private void saveFrame(final FaceLightingInfo faceLightingInfo, final byte[] frameData) {
        if (frameData == null) {
            LogUtil.e(TAG, "frame data null");
            return;
        }
        pendingTasks.incrementAndGet();
        final String fileName = faceLightingInfo.name;
        workHandler.post(new SaveFrameTask(this, fileName, frameData));
    }

    /**
     * True only when both the JSON and the zip exist with nonzero length and at least one of the
     * two frame maps has entries; SaveCompleteTask reports this as success.
     */
    final boolean isInfoSaved() {
        final File jsonFile = new File(infoJsonPath);
        if (!jsonFile.exists() || jsonFile.length() == 0) {
            LogUtil.d(TAG, "save : " + jsonFile.getAbsolutePath() + ",length == 0");
            return false;
        }

        final File zipFile = new File(infoZipPath);
        if (!zipFile.exists() || zipFile.length() == 0) {
            LogUtil.d(TAG, "save : " + zipFile.getAbsolutePath() + ",length == 0");
            return false;
        }

        return !pendingFrameMap.isEmpty() || !faceInfoMap.isEmpty();

    }

    /**
     * 竖屏转置
     */

    final byte[] rotateYuv90(byte[] data, int imageWidth, int imageHeight) {
        // Reads data as imageWidth columns by imageHeight rows and emits each column from the last
        // to the first, bottom to top, giving an image imageHeight wide. For 4 by 2 Y rows abcd
        // and efgh the output is hd gc fb ea, four rows of two.
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // Rotate the Y luma
        int i = 0;
        for (int x = imageWidth - 1; x >= 0; x--) {
            for (int y = imageHeight - 1; y >= 0; y--) {
                yuv[i] = data[y * imageWidth + x];
                i++;
            }
        }
        // Rotate the U and V color components
        int size = imageWidth * imageHeight;
        i = size;
        // Chroma bytes move in pairs, column pairs right to left and chroma rows bottom to top,
        // keeping each pair's byte order.
        for (int x = imageWidth - 1; x > 0; x = x - 2) {
            for (int y = imageHeight / 2 - 1; y >= 0; y--) {
                yuv[i] = data[size + (y * imageWidth) + x - 1];
                i++;
                yuv[i] = data[size + (y * imageWidth) + x];
                i++;
            }
        }
        return yuv;
    }

    byte[] mirrorNv21(byte[] nv21, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // Rotate the Y luma
        int i = 0;

        // Reverses all Y bytes, which flips the image both left to right and top to bottom; Y
        // bytes abcdefgh become hgfedcba.
        for (int y = imageHeight * imageWidth - 1; y >= 0; y--) {
            yuv[i] = nv21[y];
            i++;
        }

        // Rotate the U and V color components
        i = imageHeight * imageWidth;
        // Walks chroma pairs from the end, copying each pair in its own order, so pairs VU1 VU2
        // become VU2 VU1 without swapping V and U.
        for (int k = imageWidth * imageHeight * 3 / 2 - 1; k >= imageWidth * imageHeight; k = k - 2) {
            yuv[i] = nv21[k - 1];
            i++;
            yuv[i] = nv21[k];
            i++;
        }
        return yuv;
    }


    /**
     * Gives 0 without config, and a configured -1 is returned as is; both stop mode 3 collection,
     * since processFrame needs a value above zero.
     */
    private int getMaxQueueSize() {
        if (config != null) {
            return config.sendImageTopK;
        }
        return 0;
    }

    /**
     * 对landmarks进行变换，变换后的点对应用系统的正方向
     */
    private float[] transformLandmarks(FaceStatus faceStatus) {
        // Per triple, the new first value is 1 minus the old second, the new second is the old
        // first, and the third is copied: (0.2, 0.3, v) becomes (0.7, 0.2, v). Values past the
        // last full triple stay 0.
        if (faceStatus.face_landmarks != null) {
            float[] ret = new float[faceStatus.face_landmarks.length];
            for (int i = 0; i < faceStatus.face_landmarks.length / 3; ++i) {
                if (i * 3 < ret.length && i * 3 + 1 < ret.length && i * 3 + 2 < ret.length && i * 3 < faceStatus.face_landmarks.length &&
                        i * 3 + 1 < faceStatus.face_landmarks.length && i * 3 + 2 < faceStatus.face_landmarks.length) {
                    ret[i * 3] = 1 - faceStatus.face_landmarks[i * 3 + 1];
                    ret[i * 3 + 1] = faceStatus.face_landmarks[i * 3];
                    ret[i * 3 + 2] = faceStatus.face_landmarks[i * 3 + 2];
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Fills the time, device and SDK version fields once per helper.
     */
    private void initRecord() {
        detectReport = new DetectReport();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        detectReport.time = formatter.format(curDate);
        detectReport.os = 2;
        detectReport.osVersion = SystemVersion.getVersionRelease();
        detectReport.machine = Build.MODEL;
        detectReport.version = getSdkVersion();
        // Shares the maps rather than copying them, so later puts and the clears in release show
        // up in the report.
        detectReport.faceActionInfoMap = pendingFrameMap;
        detectReport.faceLightingInfoMap = faceInfoMap;

    }

    /**
     * Failures are printed and ignored, so construction still succeeds.
     */
    private void clearOriginDir() {
        try {
            CacheFileUtils.deleteDir(new File(originDir), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 until setFaceConfig has run.
     */
    public int getCurrentFaceAction() {
        if (qualityParams != null) {
            return qualityParams.currentFaceAction;
        }
        return -1;
    }


    public void setPreviewSize(int width, int height) {
        detectReport.videoWidth = width;
        detectReport.videoHeight = height;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * A null config is ignored and the earlier one kept. Each call makes new quality params, so
     * fields not set below keep that class's initial values rather than earlier ones.
     */
    public void setFaceConfig(FaceDetectActionParam config) {
        if (config == null) {
            return;
        }

        this.config = config;
        qualityParams = new FaceQualityParams();

        // An action of -1 also turns mirrored on; it is never turned off here.
        if (config.currentFaceAction != FaceDetectActionParam.DEFAULT_ACTION) {
            if (config.currentFaceAction == -1) {
                mirrored = true;
            }
            qualityParams.currentFaceAction = config.currentFaceAction;
        }

        if (config.sendImageTopK != -1) {
            qualityParams.sendImageTopK = config.sendImageTopK;
        }
        // In this class qualityParams is read only by getCurrentFaceAction; the suite is
        // configured from config.toFloatArray().
        faceSuite.setFaceParamsV1(config.toFloatArray());
    }


    public void setCallback(FaceResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * The placeholder queue made here has no TimeWindow, so frames checked against it are
     * rejected; flushPendingFrames drops it when it is still empty at index 0.
     */
    public PriorityQueue<FaceLightingInfo> getCurrentQueue() {
        if (frameQueues.size() == 0) {
            frameQueues.add(createQueue());
        }
        return frameQueues.get(frameQueues.size() - 1);
    }

    /**
     * Returns faceActionMaxTime from the config, or 30 without one.
     */
    public int getFrameRate() {
        if (config != null) {
            return config.faceActionMaxTime;
        }
        return 30;
    }

    /**
     * 8 is only the initial capacity; the kept count is limited by getMaxQueueSize.
     */
    public PriorityQueue<FaceLightingInfo> createQueue() {
        return new PriorityQueue<>(8, new FaceScoreComparator());
    }

    public String getSdkVersion() {
        if (faceSuite != null) {
            return faceSuite.getVersion();
        }
        return "";
    }

    /**
     * Makes a new current queue whose window opens 10 ms from now and stays open until
     * endTimeWindow sets its end.
     */
    public void startTimeWindow() {
        PriorityQueue<FaceLightingInfo> queue = createQueue();
        TimeWindow timeWindow = new TimeWindow();
        timeWindow.startTime = System.currentTimeMillis() + 10;
        timeWindows.put(queue, timeWindow);
        Log.d("人脸识别_动画_时间戳", "开始_时间戳" + timeWindows.size() + "," + timeWindow.startTime + "," + timeWindow.endTime);
        frameQueues.add(queue);
    }

    /**
     * Closes only the current queue's window; for the placeholder queue there is no window and
     * nothing changes. It must come before the next startTimeWindow, which makes a new queue
     * current.
     */
    public void endTimeWindow() {
        PriorityQueue<FaceLightingInfo> currentQueue = getCurrentQueue();
        TimeWindow timeWindow = timeWindows.get(currentQueue);
        if (timeWindow != null) {
            timeWindow.endTime = System.currentTimeMillis() + 10;
            Log.d("人脸识别_动画_时间戳", "结束_时间戳" + timeWindows.size() + "," + timeWindow.startTime + "," + timeWindow.endTime);
        }
    }

    /**
     * An open window (end 0) accepts any timestamp after start; a closed one only strictly between
     * start and end. With start 1010 and end 2010, 1500 passes while 1010 and 2100 fail; an end
     * not after start rejects all.
     */
    public boolean checkTimeWindow(PriorityQueue<FaceLightingInfo> queue, long timestamp) {
        TimeWindow window = timeWindows.get(queue);
        if (window != null) {
            if (window.endTime == 0 && window.startTime < timestamp) {
                Log.d("人脸识别_动画_时间戳", "验证时间成功1," + timestamp);
                return true;
            } else if (window.endTime > window.startTime && timestamp > window.startTime && timestamp < window.endTime) {
                Log.d("人脸识别_动画_时间戳", "验证时间成功2," + timestamp);
                return true;
            }
        }
        return false;
    }

    public void flushPendingFrames() {
        // Runs only after requestSave and only when no save or delete is outstanding; otherwise
        // the SaveFrameTask that brings the count to zero calls again.
        if (pendingTasks.get() == 0 && saveRequested.get()) {
            detectReport.optimalFrameNums = new ArrayList<>();
            // Removes the leading queue when it is empty, such as the placeholder from
            // getCurrentQueue, so the first real window counts as first below.
            if (frameQueues != null && !frameQueues.isEmpty() && (frameQueues.get(0) == null || frameQueues.get(0).size() == 0)) {
                frameQueues.remove(0);
            }
            for (int i = 0; i < frameQueues.size(); i++) {
                // Copying a PriorityQueue keeps heap order, not sorted order: index 0 is the head
                // with the lowest score, the rest unordered.
                List<FaceLightingInfo> list = new ArrayList<>(frameQueues.get(i));
                List<Pair<String, FaceLightingInfo>> faceInfos = new ArrayList<>();
                for (FaceLightingInfo lightingInfo : list) {
                    LogUtil.d("FaceRecognizeHelper", "lightingInfo : " + lightingInfo.name + lightingInfo.faceScore);
                    try {
                        // Turns 12.jpg into key 12; a name that does not parse is logged and left
                        // out of the report, its file kept.
                        final int frameNumber = Integer.parseInt(lightingInfo.name.replaceAll("\\.jpg", ""));
                        faceInfos.add(new Pair<>(frameNumber + "", lightingInfo));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // For the first and last windows only the highest-scoring entry is kept, and the
                // rest are deleted.
                if (i == 0 || i == frameQueues.size() - 1) { //开头队列或最后一个队列只保留一张
                    if (faceInfos.size() > 1) {
                        Pair<String, FaceLightingInfo> max = faceInfos.get(0);
                        for (int j = 1; j < faceInfos.size(); j++) {
                            if (faceInfos.get(j).second.faceScore > max.second.faceScore) {
                                max = faceInfos.get(j);
                            }
                        }
                        for (int j = 0; j < faceInfos.size(); j++) {
                            if (faceInfos.get(j) != max) {
                                deleteFrame(faceInfos.get(j).second);
                            }
                        }
                        faceInfos.clear();
                        faceInfos.add(max);
                    }
                }
                // Middle windows with more than five entries lose one, normally the lowest score
                // at index 0; a window of seven keeps six.
                if (faceInfos.size() > 5) {
                    Pair<String, FaceLightingInfo> remove = faceInfos.remove(0);
                    deleteFrame(remove.second);
                }

                //去重
                List<Pair<String, FaceLightingInfo>> delRepeat = new ArrayList<>();
                // Compares file contents across all windows, and savedMd5s persists until release.
                // This relies on every save having finished, which the zero count guarantees. An
                // entry already in the report from an earlier flush is kept without a new check.
                for (Pair<String, FaceLightingInfo> pair : faceInfos) {
                    if (faceInfoMap.get(pair.first) == pair.second) {
                        continue;
                    }
                    String md5 = HexMd5Util.fileMd5(originDir + pair.second.name);
                    if (savedMd5s.contains(md5)) {
                        delRepeat.add(pair);
                    } else {
                        savedMd5s.add(md5);
                    }
                }
                if (delRepeat.size() > 0) {
                    faceInfos.removeAll(delRepeat);
                    for (int j = 0; j < delRepeat.size(); j++) {
                        if (delRepeat.get(j) != null && delRepeat.get(j).second != null) {
                            deleteFrame(delRepeat.get(j).second);
                            Log.d("检查图片md5", "重复了，name:" + delRepeat.get(j).second.name);
                        }
                    }
                }
                // Surviving entries go into the report map and optimalFrameNums in window order.
                for (Pair<String, FaceLightingInfo> pair : faceInfos) {
                    try {
                        faceInfoMap.put(pair.first, pair.second);

                        detectReport.optimalFrameNums.add(pair.first);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Posted after every delete above on the same workHandler, so the zip is built once
            // those files are gone.
            workHandler.post(new SaveInfoTask(this));
        }
    }


    /**
     * Frees the native suite and empties the shared maps and the MD5 list; file numbering restarts
     * at 0.
     */
    public void release() {
        if (faceSuite != null) {
            faceSuite.release();
        }
        pendingFrames.clear();
        pendingFrameMap.clear();
        faceInfoMap.clear();
        fileIndex = 0;
        frameIndex = 0;
        savedMd5s.clear();
    }


    /**
     * Only sets the flag; the save happens in flushPendingFrames, from the SaveFrameTask that
     * empties the task count or from a direct call.
     */
    public void requestSave() {
        saveRequested.set(true);
    }


}
