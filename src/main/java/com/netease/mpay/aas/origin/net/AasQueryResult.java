/*
 * Carries the status query's guide and age-range fields and turns them into the checks callers
 * make.
 */
package com.netease.mpay.aas.origin.net;

public class AasQueryResult extends AasResponse {
    public int aasGuide;
    public int ageRange;

    public int getGuideState() {
        // Subcode 4 forces guide state 1; any other subcode returns aasGuide.
        switch (subcode) {
            case 4:
                return 1;
            default:
                return aasGuide;
        }
    }

    public boolean isAgeRangeLimited() {
        return ageRange == 1 || ageRange == 2 || ageRange == 3;
    }

    public boolean isAgeRangeFour() {
        return ageRange == 4;
    }

    public boolean isAgeRangeUnknown() {
        return ageRange == -1;
    }
}
