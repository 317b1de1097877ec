package com.netease.glfacedetect.utils;

import com.netease.glfacedetect.bean.FaceLightingInfo;

import java.util.Comparator;

/**
 * 比较图片分数
 */
class FaceScoreComparator implements Comparator<FaceLightingInfo> {

    /**
     * Sorts ascending by faceScore, so a PriorityQueue using this keeps the lowest score at its
     * head. A null on either side, or equal scores, compares as 0.
     */
    private int compareByScore(FaceLightingInfo faceLightingInfo1, FaceLightingInfo faceLightingInfo2) {
        if (faceLightingInfo1 != null && faceLightingInfo2 != null &&
                faceLightingInfo1.faceScore - faceLightingInfo2.faceScore != 0) {
            if (faceLightingInfo2.faceScore - faceLightingInfo1.faceScore > 0) {
                return -1;
            }
            return 1;
        }
        return 0;
    }

    @Override
    public int compare(FaceLightingInfo faceLightingInfo1, FaceLightingInfo faceLightingInfo2) {
        return compareByScore(faceLightingInfo1, faceLightingInfo2);
    }

}
