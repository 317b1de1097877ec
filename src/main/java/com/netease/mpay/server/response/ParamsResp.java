/*
 * Wraps a parameter map; the constructor takes a HashMap, but the field is typed as the Map
 * interface.
 */
package com.netease.mpay.server.response;

import java.util.HashMap;
import java.util.Map;

public class ParamsResp extends BaseResponse {
    public Map params;

    public ParamsResp(HashMap params) {
        this.params = params;
    }
}
