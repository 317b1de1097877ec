package com.netease.mobile.link;

import java.util.HashMap;
import java.util.Map;

/** The game's settings on the server: how a phone is changed (2 by SMS), the role upgrade, the one-pass login. */
public final class AppConfig {
    public int updateStyle;
    public boolean roleUpgradeEnabled;
    public boolean ydEnabled;
    /** The one-pass login's protocol of each carrier ("cm", "cu", "ct"). */
    public Map<String, Protocol> protocols = new HashMap<String, Protocol>();

    public boolean isYdEnabled() {
        return ydEnabled;
    }

    public static final class Protocol {
        public String title;
        public String url;
    }
}
