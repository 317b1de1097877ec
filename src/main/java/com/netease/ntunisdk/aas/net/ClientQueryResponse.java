/*
 * Holds the /client_query_aas reply and derives the guide value and the age-range checks from its
 * fields.
 */
package com.netease.ntunisdk.aas.net;

/**
 * /client_query_aas 响应。
 */
public class ClientQueryResponse extends BaseResponse {
    public int aasGuide;
    public int ageRange;

    public int resolveGuide() {
        // A subcode of 4 forces guide 1, whatever aas_guide holds.
        if (subcode == 4) return 1;
        return aasGuide;
    }

    public boolean isAdultAgeRange() {
        return ageRange == 4;
    }

    public boolean isMinorAgeRange() {
        return ageRange == 1 || ageRange == 2 || ageRange == 3;
    }

    public boolean isAgeUnknown() {
        return ageRange == -1;
    }
}
