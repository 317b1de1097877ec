/*
 * Checks GameRegexUtils as a script would call it: patterns grouped by a type name and a key are
 * searched and replaced together, and one-off search and replace take the pattern directly. The
 * second half checks that a pattern that does not compile, or a bad group reference, gives an
 * ERROR line on the game's onRecvMsg channel instead of throwing.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.base.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The regex helpers as Lua calls them. */
@RunWith(RobolectricTestRunner.class)
public class GameRegexUtilsTest {
    @Test
    public void typePatternsSearchAndReplaceAndABadPatternIsReportedToTheScript() throws Exception {
        Game game = new Game();
        // f[o0]o matches both foo and f0o, and search finds a match anywhere, so "a f0o" matches
        // despite the "a " before it.
        GameRegexUtils.addTypePattern("chat", "foo", "f[o0]o");
        GameRegexUtils.addTypePattern("chat", "bar", "bar");
        assertTrue(GameRegexUtils.searchTypePattern("chat", "a f0o"));
        // Every pattern of the type applies, so foo and bar each become **.
        assertEquals("** and **", GameRegexUtils.replaceTypePattern("chat", "foo and bar", "**"));
        GameRegexUtils.removeTypePattern("chat", "foo");
        // With key foo removed, only bar is left under chat, so foo no longer matches; a type that
        // was never added gives false rather than failing.
        assertFalse(GameRegexUtils.searchTypePattern("chat", "foo"));
        assertFalse(GameRegexUtils.searchTypePattern("none", "foo"));
        assertTrue(GameRegexUtils.search("abc", "b"));
        assertEquals("a[b]c", GameRegexUtils.replace("abc", "(b)", "[$1]"));

        // (bar does not compile; the checks below expect an error naming type, key and pattern,
        // and the earlier bar pattern under that key still matching.
        GameRegexUtils.addTypePattern("chat", "bar", "(bar");
        assertTrue(game.next("onRecvMsg").startsWith("ERROR: addTypePattern: type: chat, key: bar, pat: (bar"));
        assertTrue(GameRegexUtils.searchTypePattern("chat", "bar"));
        // $2 names a group the pattern lacks, so the replace fails and the text comes back
        // unchanged, with an error line for the script.
        assertEquals("abc", GameRegexUtils.replace("abc", "b", "$2"));
        assertTrue(game.next("onRecvMsg").startsWith("ERROR: replace: text: abc"));
    }
}
