/*
 * Checks that NtSdkTagParser.parse splits a text into TextSegments, with plain text between tags,
 * and turns each <ntsdk> tag into a segment that carries its action, colour and underline. Then
 * renderWithHolder puts the joined text on a TextView with colour, underline and click spans over
 * the tagged part, and sends the clicks on to an OnSpanClickListener.
 */
package com.netease.mpay.aas.origin.wigdet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The <ntsdk> tags of the anti-addiction texts: segments, attributes and the spans a text view gets. */
@RunWith(RobolectricTestRunner.class)
public class NtSdkTagParserTest {
    @Test
    public void tagsBecomeStyledClickableSegments() {
        // Three segments: the one-character prefix, the tagged word, and the suffix.
        List segments = NtSdkTagParser.parse("请<ntsdk action=\"realname\" color=\"0xFF0000\" underline=\"true\">实名</ntsdk>后继续");
        assertEquals(3, segments.size());
        TextSegment tag = (TextSegment) segments.get(1);
        assertFalse(tag.plain);
        assertEquals("实名", tag.text);
        assertEquals("realname", tag.action);
        // The colour attribute written as 0xFF0000 comes back as #FF0000.
        assertEquals("#FF0000", tag.color);
        assertTrue(tag.underline);
        assertTrue(((TextSegment) segments.get(0)).plain);

        // A one-element array, so the anonymous listener can record the click.
        final boolean[] clicked = new boolean[1];
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        NtSdkTagParser.renderWithHolder(segments, null, new NtSdkTagParser.SpanTarget(view,
                new NtSdkTagParser.OnSpanClickListener() {
                    @Override
                    public void onRealnameClicked() {
                        clicked[0] = true;
                    }
                }));
        Spanned text = (Spanned) view.getText();
        assertEquals("请实名后继续", text.toString());
        // The tagged word follows a one-character prefix, so its spans cover offsets 1 to 3.
        ForegroundColorSpan[] colors = text.getSpans(1, 3, ForegroundColorSpan.class);
        assertEquals(Color.RED, colors[0].getForegroundColor());
        assertEquals(1, text.getSpans(1, 3, UnderlineSpan.class).length);
        // The plain prefix gets no clickable span.
        assertEquals(0, text.getSpans(0, 1, ClickableSpan.class).length);
        // Clicking the tag's span with action realname calls onRealnameClicked.
        text.getSpans(1, 3, ClickableSpan.class)[0].onClick(view);
        assertTrue(clicked[0]);
    }

    @Test
    public void textWithoutTagsStaysOnePlainSegmentAndEmptyTextNone() {
        // An opening tag with no closing tag is not a tag, so the whole text stays one plain
        // segment.
        List segments = NtSdkTagParser.parse("剩余时间<ntsdk>");
        assertEquals(1, segments.size());
        assertTrue(((TextSegment) segments.get(0)).plain);
        // An empty text gives no segments at all.
        assertTrue(NtSdkTagParser.parse("").isEmpty());
    }
}
