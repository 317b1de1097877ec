package org.belnofen.widget.provider.view.support;

import com.alibaba.fastjson.JSONObject;

/** A widget's view (frame, layout tree, elements by eId) and its loaded images. */
public class ViewData {
    private JSONObject view;
    private final ImgManage imgManage;

    public ViewData(JSONObject view, ImgManage imgManage) {
        this.view = view;
        this.imgManage = imgManage;
    }

    public JSONObject getView() {
        return view;
    }

    public void setView(JSONObject view) {
        this.view = view;
    }

    public ImgManage getImgManage() {
        return imgManage;
    }
}
