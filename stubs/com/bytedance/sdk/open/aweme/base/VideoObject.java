// Stand-in for the Douyin open SDK (not served): see DouYinOpenApiFactory.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
