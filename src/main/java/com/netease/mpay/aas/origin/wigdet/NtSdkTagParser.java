/*
 * Turns text containing <ntsdk attrs>inner</ntsdk> tags into an ordered list of segments and
 * renders them onto a TextView as styled, optionally clickable spans. parse splits the string and
 * fills each tagged segment's fields from its attributes. renderWithHolder clears the view,
 * installs a movement method so ClickableSpans receive touches, and appends one span per segment.
 * Clicks go to the OnSpanClickListener held in the SpanTarget, which defaults to
 * OutLinkSpanClickListener; outlink clicks that carry a scene are resolved through the game's
 * extra-data listener in two asynchronous steps. Tag matching is non-greedy and has no DOTALL
 * flag, so a tag whose content spans a line break stays literal text.
 */
package com.netease.mpay.aas.origin.wigdet;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.AasCallback;
import com.netease.mpay.aas.origin.AntiAddiction;
import com.netease.mpay.aas.origin.OnAASHandleExtraDataListener;
import com.netease.mpay.widget.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析文本中的<ntsdk 属性>内容</ntsdk>标签，并渲染到TextView上。
 * 标签不支持嵌套，属性值中不能含有空白字符。
 */
public abstract class NtSdkTagParser {
    // 用于尝试找到匹配的ntsdk标签 <ntsdk attr>inner</ntsdk>
    private static final Pattern tagPattern = Pattern.compile("<ntsdk (.*?)>(.*?)</ntsdk>");
    // 用于尝试找到attr属性 key="value"
    private static final Pattern attrPattern = Pattern.compile("(\\w*)=\"(\\S*)\"");

    // 将字符串按顺序拆分为文本段返回List，标签的属性被定义在attributes字段，
    // 标签内部的内容放置在text字段
    public static List parse(String text) {
        // Null or empty input yields an immutable empty list, which renderWithHolder treats as
        // nothing to draw.
        if (TextUtils.isEmpty(text)) {
            return Collections.emptyList();
        }
        List segments = new ArrayList();
        Matcher matcher = tagPattern.matcher(text);
        int offset = 0;
        while (matcher.find()) {
            String prop = matcher.group(1);
            String inner = matcher.group(2);
            // tag之前的文本
            if (offset < matcher.start()) {
                // Reached only when text lies between the previous match end and this tag, so
                // back-to-back tags or a tag at position 0 add no empty segment.
                String pre = text.substring(offset, matcher.start());
                segments.add(new TextSegment(pre));
            }
            // The raw attribute string is kept on the segment and then split by parseAttributes.
            // Example: a<ntsdk color="0xFF0000">b</ntsdk>c yields the segments "a", then "b" with
            // color "#FF0000", then "c".
            TextSegment segment = new TextSegment(inner, prop);
            // 拆分属性
            parseAttributes(segment);
            segments.add(segment);
            // Moving offset past the closing tag makes the next slice of untagged text start after
            // it.
            offset = matcher.end();
        }
        // 最后一个tag之后的文本
        if (offset < text.length()) {
            // Text after the last tag becomes a trailing segment, and so does the whole string
            // when no tag matched.
            String post = text.substring(offset);
            segments.add(new TextSegment(post));
        }
        return segments;
    }

    /**
     * Applies each key="value" pair whose key is word characters and whose value has no
     * whitespace. Pairs with an empty key or value are skipped, unknown keys are ignored, and a
     * repeated key overwrites the earlier value. href_2 fills outLinkScene rather than href.
     */
    private static void parseAttributes(TextSegment segment) {
        if (segment == null) {
            return;
        }
        Matcher matcher = attrPattern.matcher(segment.attributes);
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            switch (key) {
                case "action":
                    segment.action = value;
                    break;
                case "color":
                    // A leading 0x or 0X becomes # so Color.parseColor can read it; for example
                    // 0xFF8800 becomes #FF8800. Other values pass through unchanged.
                    segment.color = value.replaceAll("^0[xX]", "#");
                    break;
                case "href":
                    segment.href = value;
                    break;
                case "underline":
                    // parseBoolean gives true only for "true" in any letter case; any other value
                    // sets false.
                    segment.underline = Boolean.parseBoolean(value);
                    break;
                case "bold":
                    segment.bold = Boolean.parseBoolean(value);
                    break;
                case "scene":
                    segment.scene = value;
                    break;
                case "href_2":
                    segment.outLinkScene = value;
                    break;
            }
        }
    }

    /**
     * Passing null as the listener makes SpanTarget install OutLinkSpanClickListener.
     */
    public static void renderToView(List segments, ColorResolver colorResolver, TextView view) {
        renderWithHolder(segments, colorResolver, new SpanTarget(view, null));
    }

    /**
     * The holder must not be null. A null or empty segment list, or a null view, leaves the view
     * untouched.
     */
    public static void renderWithHolder(List segments, ColorResolver colorResolver, SpanTarget holder) {
        if (segments == null || segments.size() < 1) {
            return;
        }
        TextView view = holder.view;
        OnSpanClickListener listener = holder.listener;
        if (view == null) {
            return;
        }
        // Clearing first means a repeated render replaces the old content instead of adding to it.
        view.setText("");
        view.setMovementMethod(new SelectionFreeMovementMethod());

        Iterator iterator = segments.iterator();
        while (iterator.hasNext()) {
            TextSegment segment = (TextSegment) iterator.next();
            // segment.text must be non-null, since both the SpannableString and its length come
            // from it.
            SpannableString span = new SpannableString(segment.text);
            if (segment.plain) {
                view.append(span);
                continue;
            }
            int len = segment.text.length();

            // 存在颜色
            if (!TextUtils.isEmpty(segment.color)) {
                // 尝试替换颜色
                Integer resolveColor = null;
                if (colorResolver != null) {
                    // The resolver gets the first chance to map the color string, and a null
                    // result from it falls back to parsing.
                    resolveColor = colorResolver.replace2Color(segment.color);
                }
                if (resolveColor == null) {
                    // An unrecognised color string makes parseColor throw
                    // IllegalArgumentException, which leaves this segment and all later ones
                    // unappended.
                    resolveColor = Color.parseColor(segment.color);
                }
                span.setSpan(new ForegroundColorSpan(resolveColor), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // 存在事件
            if (!TextUtils.isEmpty(segment.action)) {
                // An action other than the four listed adds no click handling, but the segment is
                // still colored and styled.
                switch (segment.action) {
                    case "realname":
                        // The empty updateDrawState overrides in every case keep ClickableSpan
                        // from applying its default link color and underline. Only the color, bold
                        // and underline attributes then style the text.
                        span.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (listener != null) {
                                    listener.onRealnameClicked();
                                    PluginFacade.playSound(1);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // remove underline
                            }
                        }, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "urs_realname":
                        span.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (listener != null) {
                                    // span.toString() is the segment's visible text, passed as the
                                    // content argument.
                                    listener.onUrsRealnameClicked(span.toString());
                                    PluginFacade.playSound(1);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // remove underline
                            }
                        }, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "outlink":
                        span.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (listener != null) {
                                    // Unlike the other actions, the sound here plays only when
                                    // onOutLinkClicked returns true.
                                    if (listener.onOutLinkClicked(segment.href, span.toString(), segment.outLinkScene)) {
                                        PluginFacade.playSound(1);
                                    }
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // remove underline
                            }
                        }, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "ff_rules":
                        span.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (listener != null) {
                                    listener.onFFRulesClicked(span.toString());
                                    PluginFacade.playSound(1);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // remove underline
                            }
                        }, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }
            }

            // 存在加粗
            if (segment.bold) {
                // Bold and underline cover the whole segment, like the color and click spans, so
                // all of them stack on the same range.
                span.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // 存在下划线
            if (segment.underline) {
                span.setSpan(new UnderlineSpan(), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.append(span);
        }
    }

    private static class SelectionFreeMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            boolean ret = super.onTouchEvent(widget, buffer, event);
            // Clearing the selection after every touch stops a tapped clickable span from staying
            // highlighted.
            Selection.removeSelection(buffer);
            return ret;
        }
    }

    public static class SpanTarget {
        TextView view;
        OnSpanClickListener listener;

        public SpanTarget(TextView view, OnSpanClickListener listener) {
            this.view = view;
            this.listener = listener;
            // A missing listener is replaced with OutLinkSpanClickListener, so spans built from
            // this target have a listener to call.
            if (listener == null) {
                this.listener = new OutLinkSpanClickListener();
            }
        }
    }

    public interface ColorResolver {
        /**
         * 解析颜色的十六进制字符，返回null且后续遵从原始逻辑，否则应用替换后的资源颜色
         *
         * @param content 原始内容
         * @return 返回null提交原始逻辑处理，否则应用替换后的资源颜色
         */
        Integer replace2Color(String content);
    }

    public static class OnSpanClickListener {
        /**
         * A single static weak reference is shared by every listener instance. Each registration
         * replaces the previous callback, and once the callback is no longer referenced elsewhere,
         * onUrsRealnameClicked does nothing.
         */
        private static WeakReference callbackRef;

        public static void registerAASCallback(AasCallback callback) {
            callbackRef = new WeakReference(callback);
        }

        /**
         * 处理outlink点击
         * @param href 跳转链接
         * @param content 原始内容
         * @param outLinkScene tag中携带href_2参数
         * @return 是否成功处理
         */
        public boolean onOutLinkClicked(String href, String content, String outLinkScene) {
            Logger2.d("OnSpanClickListener: onOutLinkClicked: " + href + " " + outLinkScene + " " + content);
            // outLinkScene takes precedence, and href is used only when outLinkScene is empty.
            if (!TextUtils.isEmpty(outLinkScene)) {
                return onOutLinkSceneClicked(outLinkScene, content);
            } else if (!TextUtils.isEmpty(href)) {
                // Returns ViewUtils.openUrl's result for the game activity, so the click sound
                // depends on whether the link opened.
                return ViewUtils.openUrl(AntiAddiction.getInstance().getGameActivity(), href);
            }
            return false;
        }

        public void onFFRulesClicked(String content) {
            Logger2.d("OnSpanClickListener: onFFRulesClicked");
        }

        public void onRealnameClicked() {
            Logger2.d("OnSpanClickListener: onRealnameClicked");
        }

        public void onUrsRealnameClicked(String content) {
            Logger2.d("OnSpanClickListener: onUrsRealnameClicked");
            // Both checks are needed, because nothing may have been registered or the weakly held
            // callback may have been collected.
            if (callbackRef != null) {
                AasCallback callback = (AasCallback) callbackRef.get();
                if (callback != null) {
                    callback.onRefillRealname(false, false);
                }
            }
        }

        /**
         * Issues a type 1 request carrying the scene and returns true as soon as a listener
         * exists, before any result arrives. A non-empty result is then sent back as a type 2
         * request under the key url, with no callback. Returns false, so no sound plays, when no
         * extra-data listener is set.
         */
        public boolean onOutLinkSceneClicked(String scene, String content) {
            Logger2.d("OnSpanClickListener: onOutLinkSceneClicked: " + scene + " " + content);
            OnAASHandleExtraDataListener extraDataListener = AntiAddiction.getInstance().getOnAASHandleExtraDataListener();
            if (extraDataListener != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("scene", scene);
                extraDataListener.onHandleExtraDataAsync(1, map,
                        new OnHandleExtraDataCallback() {
                            @Override
                            public void onSuccess(String result) {
                                Logger2.d("OnSpanClickListener: onSuccess: " + result);
                                if (TextUtils.isEmpty(result)) {
                                    // An empty result ends the chain without making the second
                                    // request.
                                    return;
                                }
                                HashMap<String, String> reqParams = new HashMap<>();
                                reqParams.put("url", result);
                                extraDataListener.onHandleExtraDataAsync(2, reqParams, null);
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                Logger2.d("OnSpanClickListener: onFailure: " + errorCode + " " + msg);
                            }
                        });
                return true;
            }
            return false;
        }
    }

    /**
     * Overrides onUrsRealnameClicked so that it only logs and does not reach the registered
     * AasCallback. This is the listener a SpanTarget gets when none is passed.
     */
    public static class OutLinkSpanClickListener extends OnSpanClickListener {
        @Override
        public void onUrsRealnameClicked(String content) {
            Logger2.d("OnSpanClickWithOutLinkListener: onUrsRealnameClicked");
        }
    }

    public interface OnHandleExtraDataCallback {
        void onSuccess(String url);

        // 错误码 未登录 1 网络不可用 2 其它异常 3
        void onFailure(int errorCode, String errorMessage);

        //未登录错误码
        int LOGIN_ERROR = 1;

        //网络不可用错误码
        int NETWORK_ERROR = 2;

        //未知错误码
        int UNKNOWN_ERROR = 3;
    }
}
