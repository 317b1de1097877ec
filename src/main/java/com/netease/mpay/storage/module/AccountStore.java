/*
 * Keeps an account's user centre entries as one string list under key "0", with each entry packed
 * into a single line of four newline-separated fields. Reading splits each line back and drops any
 * line that does not give exactly four parts. copy gives the clone a list of its own.
 */
package com.netease.mpay.storage.module;

import java.util.ArrayList;
import java.util.HashMap;

/** The user centre's entries of an account (deposit, mail, logout, ...), in the server's order. */
public class AccountStore extends CloneableModule {

    public static class Entry {
        public String key;
        public String title;
        public String url;
        public String iconUrl;

        public Entry(String key, String title, String url, String iconUrl) {
            this.key = key;
            this.title = title;
            this.url = url;
            this.iconUrl = iconUrl;
        }
    }

    public ArrayList<Entry> entries = new ArrayList<Entry>();

    @Override
    void writeToMap(HashMap map) {
        ArrayList lines = new ArrayList();
        for (Entry entry : entries) {
            // A null field becomes the text "null" here, which nullable undoes on reading. For
            // example, a null url gives "deposit\nDeposit\nnull\ni.png".
            lines.add(entry.key + "\n" + entry.title + "\n" + entry.url + "\n" + entry.iconUrl);
        }
        putStringList(map, "0", lines, Encoding.ENCODING_STRING);
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        entries = new ArrayList<Entry>();
        for (Object line : removeStringList(map, "0", Encoding.ENCODING_STRING)) {
            // The limit -1 keeps trailing empty parts, so an empty iconUrl still yields four parts
            // and the entry is kept.
            String[] parts = ((String) line).split("\n", -1);
            if (parts.length == 4) {
                entries.add(new Entry(parts[0], nullable(parts[1]), nullable(parts[2]), nullable(parts[3])));
            }
        }
    }

    private static String nullable(String text) {
        return "null".equals(text) ? null : text;
    }

    @Override
    public CloneableModule copy() {
        AccountStore store = (AccountStore) cloneShallow();
        store.entries = new ArrayList<Entry>(entries);
        return store;
    }
}
