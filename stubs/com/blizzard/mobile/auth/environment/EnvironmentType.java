// Stand-in for the Blizzard mobile auth SDK (not served): no Battle.net account ever signs in here.
package com.blizzard.mobile.auth.environment;

public enum EnvironmentType {
    US("us"), EU("eu"), KR("kr"), CN("cn");

    private final String value;

    EnvironmentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static EnvironmentType fromString(String value) {
        for (EnvironmentType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return US;
    }
}
