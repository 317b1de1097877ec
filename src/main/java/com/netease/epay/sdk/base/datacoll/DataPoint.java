package com.netease.epay.sdk.base.datacoll;

import java.util.HashMap;
import java.util.Map;

/**
 * One collected event: its ids, its attributes and the constants every point carries.
 */
public class DataPoint {
    public String eventId;
    public String category;
    public String label;
    public String userId;
    public Map<String, String> attributes = new HashMap<>();
    public Map<String, String> constants;
}
