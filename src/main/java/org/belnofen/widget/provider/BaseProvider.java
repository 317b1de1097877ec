/*
 * Renders a home-screen widget from a JSON layout through RemoteViews, as an abstract
 * AppWidgetProvider that subclasses configure by app id and size. On update, each widget id gets
 * an AsyncTask: in the background it fetches the view JSON with getView and scans its images
 * through ImgManage. On the main thread, updateAppWidget checks that the id still belongs to this
 * provider, calls buildRemoteViews and pushes the result, using getDefaultLayout when building
 * returns null. buildRemoteViews chooses a root layout by getSize, scales the design frame to the
 * widget's size options, and flattens the parsed element tree into one container. Below Android S,
 * any broadcast disables the component instead.
 */
package org.belnofen.widget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.parser.BaseParser;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ImgManage;
import org.belnofen.widget.provider.view.support.ViewData;
import org.belnofen.widget.util.AssetHolder;
import org.belnofen.widget.util.LangUtil;
import org.belnofen.widget.util.LogUtil;
import org.belnofen.widget.util.ScreenUtil;
import org.belnofen.widget.util.ViewUtil;

public abstract class BaseProvider extends AppWidgetProvider implements Provider {

    /**
     * Design-unit frame size of the view being built, set by buildRemoteViews before scaling and
     * overwritten by every build on this instance.
     */
    private int height, width;

    /**
     * Reference to this provider, used inside the anonymous AsyncTask, where this would mean the
     * task.
     */
    protected BaseProvider mProvider = BaseProvider.this;

    @Override
    public String getAppId() {
        // Default empty id, so getFigmaFilePath yields just ".json" unless a subclass overrides
        // getAppId.
        return "";
    }

    @Override
    public String getFigmaFilePath() {
        return getAppId() + ".json";
    }

    @Override
    public JSONObject getView(Context context, int appWidgetId) {
        return ViewUtil.getView(context, appWidgetId, getAppId(), getSize(), getClass().getName());
    }

    @Override
    public RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData viewData) {
        // setViewLayoutWidth and setViewLayoutHeight need API 31 (S). Returning null makes
        // updateAppWidget show the default layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Log.i("[widget_sdk]", "Android版本过低:" + Build.VERSION.SDK_INT);
            return null;
        }
        //设置小组件的RootView
        RemoteViews root;
        // Size picks the root layout here; the same test at the end picks the matching root id, so
        // both chains must list the same sizes.
        if ("small".equals(getSize())) {
            root = new RemoteViews(context.getPackageName(), R.layout.widget_small_layout);
        } else if ("medium".equals(getSize())) {
            root = new RemoteViews(context.getPackageName(), R.layout.widget_medium_layout);
        } else if ("large".equals(getSize())) {
            root = new RemoteViews(context.getPackageName(), R.layout.widget_large_layout);
        } else {
            Log.i("[widget_sdk]", "不正确的size:" + getSize());
            return null;
        }
        // Loaded before the viewData check, so a missing asset returns null even when viewData
        // already carries a view.
        JSONObject layoutJSON = AssetHolder.getLayoutJSON(context, getFigmaFilePath());

        if (layoutJSON == null) {
            Log.i("[widget_sdk]", "没有找到对应布局文件" + getFigmaFilePath());
            return null;
        }
        // With no view from getView, the section for the current language is used; otherwise the
        // section named by defaultLanguage is used. For example, lang "en" missing with
        // defaultLanguage "zh" reads layoutJSON.zh.view.
        if (viewData.getView() == null || viewData.getView().isEmpty()) {
            String lang = LangUtil.getLang(context);
            JSONObject langObj;
            if (layoutJSON.containsKey(lang)) {
                langObj = layoutJSON.getJSONObject(lang);
            } else {
                String defaultLang = layoutJSON.getString("defaultLanguage");
                langObj = layoutJSON.getJSONObject(defaultLang);
            }
            JSONObject view = langObj.getJSONObject("view");
            if (view == null) {
                Log.i("[widget_sdk]", "布局文件view为空");
                return null;
            } else {
                // Stored back into viewData so the frame, layout and parsers below all read the
                // same view.
                viewData.setView(view);
            }
        }

        // frame must contain width and height; a missing key gives a null Integer, which fails
        // when unboxed into the int setters.
        JSONObject frame = viewData.getView().getJSONObject("frame");
        setWidth(frame.getInteger("width"));
        setHeight(frame.getInteger("height"));
        //根据maxHeight和minWidth做缩放
        int maxHeight = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        int minWidth = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        // The container is the frame times scale in dp. For example, a 329x155 frame with scale
        // 1.1 gives 361.9x170.5 dp.
        float scale = ScreenUtil.getScale(getWidth(), getHeight(), minWidth, maxHeight);
        //设置container的宽高。
        RemoteViews container = new RemoteViews(context.getPackageName(), R.layout.one_layout_relative);
        // Clears the inflated layout so the container holds only the elements added below.
        container.removeAllViews(R.id.one_layout_relative);
        container.setViewLayoutWidth(R.id.one_layout_relative, getWidth() * scale, TypedValue.COMPLEX_UNIT_DIP);
        container.setViewLayoutHeight(R.id.one_layout_relative, getHeight() * scale, TypedValue.COMPLEX_UNIT_DIP);

        JSONArray layouts = viewData.getView().getJSONArray("layout");
        //遍历JSON构建对象树。
        for (int i = 0; i < layouts.size(); i++) {
            try {
                addLayout(context, appWidgetId, layouts.getJSONObject(i), viewData, scale, container);
            } catch (Exception e) {
                Log.e("[widget_sdk]", "解析UI对象失败:" + LogUtil.errorMsg(e));
            }

        }
        //添加到 root view上（root -> layout）
        int target;
        if ("small".equals(getSize())) {
            target = R.id.widget_small_root;
        } else if ("medium".equals(getSize())) {
            target = R.id.widget_medium_root;
        } else if ("large".equals(getSize())) {
            target = R.id.widget_large_root;
        } else {
            Log.i("[widget_sdk]", "不正确的size:" + getSize());
            return null;
        }
        // Clearing first leaves the container as the root's only child.
        root.removeAllViews(target);
        root.addView(target, container);
        return root;
    }

    /**
     * Adds the element chosen by eId, then its children depth-first. Every view goes flat into the
     * same container rather than nesting. Children are visited only when the parent produced a
     * remote view. An exception here rises to the top-level loop and drops the rest of that
     * subtree.
     */
    private void addLayout(Context context, int appWidgetId, JSONObject layout, ViewData viewData, float scale, RemoteViews container) {
        String eId = layout.getString("eId");
        BaseParser parser = BaseParser.getParser(context, appWidgetId, eId, viewData, scale, BaseProvider.this);
        if (parser != null) {
            MyView view = parser.parse(context, viewData);
            if (view != null && view.remoteView() != null) {
                container.addView(R.id.one_layout_relative, view.remoteView());
                //有child,递归创建child
                JSONArray children = layout.getJSONArray("children");
                if (children != null && !children.isEmpty()) {
                    for (int i = 0; i < children.size(); i++) {
                        addLayout(context, appWidgetId, children.getJSONObject(i), viewData, scale, container);
                    }
                }
            }
        }

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Before S the component is disabled with DONT_KILL_APP and super is skipped, so no
        // further widget callbacks are dispatched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            ComponentName componentName = new ComponentName(context, this.getClass());
            context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        update(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void update(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One task per id. getView and the image scan run off the main thread; onPostExecute runs
        // on the main thread, where the RemoteViews are built and applied.
        for (final int appWidgetId : appWidgetIds) {
            new AsyncTask<Integer, Integer, ViewData>() {
                @Override
                protected ViewData doInBackground(Integer... params) {
                    JSONObject view = getView(context, appWidgetId);
                    ImgManage imgManage = new ImgManage(context, mProvider, appWidgetId);
                    // Passes the same max-height and min-width options that buildRemoteViews later
                    // uses to compute the scale.
                    imgManage.scanImg(view,
                            appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT),
                            appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
                    return new ViewData(view, imgManage);
                }

                @Override
                protected void onPostExecute(ViewData viewData) {
                    updateAppWidget(context, appWidgetManager, appWidgetId, viewData);
                }
            }.execute(0);
        }
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData viewData) {
        ComponentName thisWidget = new ComponentName(context, this.getClass());
        // Ids are re-read here because the widget may have been removed while the background work
        // ran. A stale id is only logged.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        boolean exist = false;
        for (int i : appWidgetIds) {
            if (i == appWidgetId) {
                exist = true;
                break;
            }
        }
        if (exist) {
            Log.i("[widget_sdk]", "update appWidgetId:" + appWidgetId);
            RemoteViews remoteViews = buildRemoteViews(context, appWidgetManager, appWidgetId, viewData);
            if (remoteViews == null) {
                Log.i("[widget_sdk]", "default layout");
                //默认布局
                remoteViews = new RemoteViews(context.getPackageName(), getDefaultLayout());
            }
            // Updates only this id; other instances of the provider keep their views.
            appWidgetManager.updateAppWidget(new int[]{appWidgetId}, remoteViews);
        } else {
            Log.i("[widget_sdk]", "appWidgetId does not exist:" + appWidgetId);
        }
    }


    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

}
