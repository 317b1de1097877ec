/*
 * Orders frame infos by faceScore, lower first, so a PriorityQueue built with it keeps the lowest
 * score at its head.
 */
package com.netease.glfacedetect.utils;

import com.netease.glfacedetect.bean.FaceLightingInfo;

import java.util.Comparator;

/**
 * 比较图片分数
 */
class FaceScoreComparator implements Comparator<FaceLightingInfo> {

    /**
     * A null argument or equal scores compare as 0; 0.4 against 0.9 gives -1.
     */
    private int compareByScore(FaceLightingInfo first, FaceLightingInfo second) {
        if (first != null && second != null &&
                first.faceScore - second.faceScore != 0) {
            if (second.faceScore - first.faceScore > 0) {
                return -1;
            }
            return 1;
        }
        return 0;
    }

    @Override
    public int compare(FaceLightingInfo first, FaceLightingInfo second) {
        return compareByScore(first, second);
    }

}
