package com.netease.ntunisdk.aas.wigdet;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewraps TextView text so that a wrapped paragraph does not end with a row of only one or two
 * characters.
 */
public abstract class TextViewUtil {
    /**
     * Measures against the view's current width, so the view should already be laid out when this
     * is called.
     */
    public static void fixLineBreaks(TextView target) {
        CharSequence text = target.getText();
        // Null or empty text leaves the view untouched.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        SpannableStringBuilder result = insertBreaks(target, spannable);
        target.setText(result);
    }

    private static SpannableStringBuilder insertBreaks(TextView target, SpannableStringBuilder src) {
        // String.split drops trailing empty pieces while splitLines keeps them. For example,
        // "ab\n" gives 1 piece versus 2, and the text is returned unchanged.
        String[] split = src.toString().split("\n");
        List<SpannableStringBuilder> lines = splitLines(src);
        if (split.length != lines.size()) {
            return src;
        }

        boolean didModify = false;
        for (int i = 0; i < split.length; i++) {
            String currentLine = split[i];
            LineTextInfo lastLineText = getLastLineInfo(target, currentLine);

            AasLog.debug( TextViewUtil.class.getSimpleName() + ": ", "split: " + currentLine + ", lastLineText: " + lastLineText);

            if (lastLineText.getLength() == 0) {
                continue;
            }

            /* 仅当文本折行且最后一行只剩少量字符时才调整 */
            if (lastLineText.getLength() <= 2 && lastLineText.lineNo > 1) {
                // The break is moved when the last row holds one character, or two characters
                // ending in full-width punctuation. For example, "好。" qualifies but "好吗" does not.
                char lastChar = lastLineText.content.charAt(lastLineText.content.length() - 1);
                if (lastLineText.getLength() != 2 || isFullWidthPunctuation(lastChar)) {
                    int insertionPoint = findBreakIndex(lastLineText, currentLine);
                    AasLog.debug(
                        TextViewUtil.class.getSimpleName() + ": ",
                        String.format(
                            "insert: between %s and %s",
                            currentLine.charAt(insertionPoint - 1),
                            currentLine.charAt(insertionPoint)
                        )
                    );
                    // lines.get(i) holds the same characters as split[i], so the offset found in
                    // the string is valid in the spanned copy.
                    lines.get(i).insert(insertionPoint, "\n");
                    didModify = true;
                }
            }
        }

        // Unchanged input is returned as the same builder, keeping its spans.
        if (!didModify) {
            return src;
        }

        return joinLines(lines);
    }

    /**
     * Starts at the last character of the previous row and steps back over full-width punctuation.
     * With start=10 and a full-width punctuation character at 9 only, the result is 8. If the walk
     * passes three characters, it falls back to 9.
     */
    private static int findBreakIndex(LineTextInfo lastLineText, String currentLine) {
        int index = lastLineText.start - 1;

        while (index > 0 && isFullWidthPunctuation(currentLine.charAt(index))) {
            index--;
            if (lastLineText.start - index > 3) {
                // 向前遍历不超过三个字符
                index = lastLineText.start - 1;
                break;
            }
        }
        return index;
    }

    /**
     * Lays the single paragraph out with the view's paint and padded width. Text that fits on one
     * row gives lineNo 1.
     */
    public static LineTextInfo getLastLineInfo(TextView textView, String text) {
        TextPaint paint = textView.getPaint();
        int availableWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        StaticLayout staticLayout = new StaticLayout(text, paint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int start = staticLayout.getLineStart(staticLayout.getLineCount() - 1);
        int end = staticLayout.getLineEnd(staticLayout.getLineCount() - 1);
        String content = text.substring(start, end);
        return new LineTextInfo(start, end, content, staticLayout.getLineCount());
    }

    /**
     * Splits on '\n' while keeping spans. n newlines always give n+1 parts, including empty ones,
     * so "a\n" gives "a" and "".
     */
    public static List<SpannableStringBuilder> splitLines(SpannableStringBuilder builder) {
        List<SpannableStringBuilder> lines = new ArrayList<>();
        int lineStart = 0;

        for (int i = 0; i < builder.length(); i++) {
            if (builder.charAt(i) != '\n') {
                continue;
            }

            SpannableStringBuilder line = new SpannableStringBuilder(builder, lineStart, i);
            lines.add(line);
            lineStart = i + 1;
        }
        SpannableStringBuilder last = new SpannableStringBuilder(builder, lineStart, builder.length());
        lines.add(last);
        return lines;
    }

    /**
     * Inverse of splitLines: parts are rejoined with one '\n' between each pair and none after the
     * last.
     */
    public static SpannableStringBuilder joinLines(List<SpannableStringBuilder> lines) {
        SpannableStringBuilder resultBuilder = new SpannableStringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            SpannableStringBuilder line = lines.get(i);
            resultBuilder.append(line);

            if (i < lines.size() - 1) {
                resultBuilder.append("\n");
            }
        }
        return resultBuilder;
    }

    /**
     * The ranges U+3000–U+303F and U+FF00–U+FFEF also contain fullwidth letters and digits, which
     * count here too.
     */
    public static boolean isFullWidthPunctuation(char c) {
        return (c >= 0x3000 && c <= 0x303F)
            || (c >= 0xFF00 && c <= 0xFFEF);
    }


    /**
     * start and end are offsets into the measured paragraph, with end exclusive. lineNo is the
     * total row count.
     */
    public static class LineTextInfo {
        public final int start;
        public final int end;
        public final String content;
        public final int lineNo;

        public LineTextInfo(int start, int end, String content, int lineNo) {
            this.start = start;
            this.end = end;
            this.content = content;
            this.lineNo = lineNo;
        }

        public int getLength() {
            return end - start;
        }

        @Override
        public String toString() {
            return "LineTextInfo{" +
                "start=" + start +
                ", end=" + end +
                ", content='" + content + '\'' +
                ", lineNo=" + lineNo +
                '}';
        }
    }
}
