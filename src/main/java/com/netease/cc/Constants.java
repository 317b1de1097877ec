package com.netease.cc;

public class Constants {

    /**
     * What ccGameRecordStop stops: the recording to a file, or the capture itself.
     */
    public enum GameRecordType {
        RECORD(0),
        CAPTURE(1);

        private final int value;

        GameRecordType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static GameRecordType fromValue(int value) {
            for (GameRecordType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            throw new IllegalArgumentException("unknown record type " + value);
        }
    }
}
