package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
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

import com.netease.ntunisdk.aas.AASCallback;
import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.AntiAddictionPlugin;
import com.netease.ntunisdk.aas.OnAASHandleExtraDataListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the {@code <ntsdk attr="value">text</ntsdk>} tags of a text and renders them as spans on
 * a TextView. Tags don't nest, and attribute values hold no white space. Attributes: action
 * (realname, urs_realname, outlink, ff_rules), color, href, href_2, underline, bold, scene.
 */
public abstract class NtSdkTagParser {
    private static final Pattern tagPattern = Pattern.compile("<ntsdk (.*?)>(.*?)</ntsdk>");
    private static final Pattern attrPattern = Pattern.compile("(\\w*)=\"(\\S*)\"");

    /**
     * The text in order, as segments: plain text, and tags with their attributes.
     */
    public static List<TextSegment> parseNtSdkTags(String text) {
        if (TextUtils.isEmpty(text)) {
            return Collections.emptyList();
        }
        List<TextSegment> segments = new ArrayList<>();
        Matcher matcher = tagPattern.matcher(text);
        int offset = 0;
        while (matcher.find()) {
            if (offset < matcher.start()) {
                segments.add(new TextSegment(text.substring(offset, matcher.start()), null));
            }
            segments.add(new TextSegment(matcher.group(2), matcher.group(1)));
            offset = matcher.end();
        }
        if (offset < text.length()) {
            segments.add(new TextSegment(text.substring(offset), null));
        }
        return segments;
    }

    /**
     * Links get the default OnSpanClickListener.
     */
    public static void setNtSdkStrings2TextView(List<TextSegment> segments, OnColorReplacement colors, TextView view) {
        setNtSdkStrings2TextView(segments, colors, new RichTextView(view, null));
    }

    /**
     * An empty list leaves the view as it is. A color that neither the replacement nor
     * Color.parseColor knows throws IllegalArgumentException.
     */
    public static void setNtSdkStrings2TextView(List<TextSegment> segments, OnColorReplacement colors, RichTextView target) {
        TextView view = target.view;
        if (segments == null || segments.isEmpty() || view == null) {
            return;
        }
        view.setText("");
        view.setMovementMethod(new SelectionFreeMovementMethod());
        for (TextSegment segment : segments) {
            SpannableString span = new SpannableString(segment.text);
            if (segment.attributes != null) {
                int len = segment.text.length();
                if (!TextUtils.isEmpty(segment.color)) {
                    Integer color = colors == null ? null : colors.replace2Color(segment.color);
                    span.setSpan(new ForegroundColorSpan(color != null ? color : Color.parseColor(segment.color)), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (!TextUtils.isEmpty(segment.action)) {
                    span.setSpan(new ActionSpan(segment, target.listener), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (segment.bold) {
                    span.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (segment.underline) {
                    span.setSpan(new UnderlineSpan(), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            view.append(span);
        }
    }

    /**
     * One piece of the text. attributes is null for plain text.
     */
    public static class TextSegment {
        final String text;
        final String attributes;
        String action;
        String color;
        String href;
        String outLinkScene;
        String scene;
        boolean underline;
        boolean bold;

        /**
         * A repeated key overwrites the earlier one; a color's 0x prefix becomes #.
         */
        TextSegment(String text, String attributes) {
            this.text = text;
            this.attributes = attributes;
            if (attributes == null) {
                return;
            }
            Matcher matcher = attrPattern.matcher(attributes);
            while (matcher.find()) {
                String key = matcher.group(1);
                String value = matcher.group(2);
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                switch (key) {
                    case "action":
                        action = value;
                        break;
                    case "color":
                        color = value.replaceAll("^0[xX]", "#");
                        break;
                    case "href":
                        href = value;
                        break;
                    case "href_2":
                        outLinkScene = value;
                        break;
                    case "scene":
                        scene = value;
                        break;
                    case "underline":
                        underline = Boolean.parseBoolean(value);
                        break;
                    case "bold":
                        bold = Boolean.parseBoolean(value);
                        break;
                }
            }
        }
    }

    /**
     * A click on an action tag goes to the listener and plays the click sound; an out-link plays
     * it only when the link was handled. The span keeps the segment's own color and underline.
     */
    private static class ActionSpan extends ClickableSpan {
        private final TextSegment segment;
        private final OnSpanClickListener listener;

        ActionSpan(TextSegment segment, OnSpanClickListener listener) {
            this.segment = segment;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            boolean handled = true;
            switch (segment.action) {
                case "realname":
                    listener.onRealnameClicked();
                    break;
                case "urs_realname":
                    listener.onUrsRealnameClicked(segment.text);
                    break;
                case "outlink":
                    handled = listener.onOutLinkClicked(segment.href, segment.text, segment.outLinkScene);
                    break;
                case "ff_rules":
                    listener.onFFRulesClicked(segment.text);
                    break;
                default:
                    handled = false;
            }
            if (handled) {
                AntiAddictionPlugin.getPluginManager().playSound(1);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

    private static class SelectionFreeMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            boolean ret = super.onTouchEvent(widget, buffer, event);
            Selection.removeSelection(buffer);
            return ret;
        }
    }

    /**
     * A view with its click handling; without a listener, OutLinkSpanClickListener.
     */
    public static class RichTextView {
        final TextView view;
        final OnSpanClickListener listener;

        public RichTextView(TextView view, OnSpanClickListener listener) {
            this.view = view;
            this.listener = listener != null ? listener : new OutLinkSpanClickListener();
        }
    }

    public interface OnColorReplacement {
        /**
         * The color to use for a tag's color text, or null for Color.parseColor.
         */
        Integer replace2Color(String color);
    }

    public static class OnSpanClickListener {
        /**
         * One registration serves all listeners; once the callback is collected, URS realname
         * clicks do nothing.
         */
        private static WeakReference<AASCallback> callbackRef;

        public static void registerAASCallback(AASCallback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        /**
         * outLinkScene (a scene resolved through the extra-data listener) takes precedence over href.
         * Returns whether the link was handled.
         */
        public boolean onOutLinkClicked(String href, String content, String outLinkScene) {
            AasLog.debug("onOutLinkClicked: " + href + " " + outLinkScene);
            if (!TextUtils.isEmpty(outLinkScene)) {
                return onOutLinkSceneClicked(outLinkScene);
            }
            Activity activity = AntiAddiction.getInstance().getGameActivity();
            if (TextUtils.isEmpty(href) || AasUtils.isActivityDestroyed(activity)) {
                return false;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
                return true;
            } catch (Exception e) {
                AasLog.logException(e);
                return false;
            }
        }

        protected void onFFRulesClicked(String content) {
            AasLog.debug("onFFRulesClicked");
        }

        protected void onRealnameClicked() {
            AasLog.debug("onRealnameClicked");
        }

        protected void onUrsRealnameClicked(String content) {
            AasLog.debug("onUrsRealnameClicked");
            AASCallback callback = callbackRef == null ? null : callbackRef.get();
            if (callback != null) {
                callback.onRefillRealname(false, false);
            }
        }

        /**
         * Asks the extra-data listener for the scene's url (id 1), then has it open the url (id
         * 2). False when no listener is set.
         */
        boolean onOutLinkSceneClicked(String scene) {
            final OnAASHandleExtraDataListener listener = AntiAddiction.getInstance().getOnAASHandleExtraDataListener();
            if (listener == null) {
                return false;
            }
            HashMap<String, String> request = new HashMap<>();
            request.put("scene", scene);
            listener.onHandleExtraDataAsync(1, request, new OnHandleExtraDataCallback() {
                @Override
                public void onSuccess(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        HashMap<String, String> open = new HashMap<>();
                        open.put("url", url);
                        listener.onHandleExtraDataAsync(2, open, null);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    AasLog.debug("onOutLinkSceneClicked: " + errorCode + " " + errorMessage);
                }
            });
            return true;
        }
    }

    /**
     * Default listener: a URS realname click only logs.
     */
    public static class OutLinkSpanClickListener extends OnSpanClickListener {
        @Override
        protected void onUrsRealnameClicked(String content) {
            AasLog.debug("OutLinkSpanClickListener: onUrsRealnameClicked");
        }
    }

    /**
     * Error codes: 1 not logged in, 2 network unavailable, 3 anything else.
     */
    public interface OnHandleExtraDataCallback {
        int LOGIN_ERROR = 1;
        int NETWORK_ERROR = 2;
        int UNKNOWN_ERROR = 3;

        void onSuccess(String url);

        void onFailure(int errorCode, String errorMessage);
    }
}
