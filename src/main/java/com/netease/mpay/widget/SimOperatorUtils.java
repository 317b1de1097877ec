/*
 * Decides from a ready SIM's operator code whether it matches the codes grouped under entry 1 of a
 * small operator table.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.telephony.TelephonyManager;

public abstract class SimOperatorUtils {

    private static class OperatorEntry {
        int id; // 自定义：用于标识各个供应商的编号
        String mcc;
        String[] codes;

        private OperatorEntry(int id, String mcc, String... codes) {
            this.id = id;
            this.mcc = mcc;
            // Each code is stored with the country code in front, in the same MCC-plus-MNC form
            // that getSimOperator returns: 460 with 02 becomes 46002.
            this.codes = new String[codes.length];
            for (int i = 0; i < codes.length; i++) {
                this.codes[i] = mcc + codes[i];
            }
        }
    }

    /**
     * All three entries share country code 460, and only entry 1 is consulted here.
     */
    private static final OperatorEntry[] OPERATORS = new OperatorEntry[]{
            new OperatorEntry(1, "460", "00", "02", "07"),
            new OperatorEntry(2, "460", "01", "06", "09"),
            new OperatorEntry(3, "460", "03", "05", "11"),
    };

    private static String getReadySimOperator(Context context) {
        String simOperator = null;
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // The operator is read only when the SIM state is READY; an absent, locked or
                // unknown SIM leaves it null, which makes the check false.
                boolean simReady = (tm.getSimState() == TelephonyManager.SIM_STATE_READY);
                if (simReady) {
                    simOperator = tm.getSimOperator();
                }
            }
        }
        return simOperator;
    }

    public static boolean isChinaMobile(Context context) {
        boolean chinaMobile = false;
        String simOperator = getReadySimOperator(context);
        if (simOperator != null) {
            // Matches the operator codes listed for entry 1. No SIM or a SIM that is not ready
            // gives false.
            for (OperatorEntry entry : OPERATORS) {
                if (entry.id == 1) {
                    for (String code : entry.codes) {
                        if (code.equals(simOperator)) {
                            chinaMobile = true;
                        }
                    }
                }
            }
        }
        return chinaMobile;
    }
}
