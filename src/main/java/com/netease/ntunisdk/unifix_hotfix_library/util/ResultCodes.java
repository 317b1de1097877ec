/*
 * Groups four integer state constants, numbered 1 to 4, under Status2.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

public interface ResultCodes {

    // 状态定义
    interface Status2 {

        int STATE_ONE = 1;
        int STATE_TWO = 2;
        int STATE_THREE = 3;
        int STATE_FOUR = 4;

    }


}
