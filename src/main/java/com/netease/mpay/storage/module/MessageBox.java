package com.netease.mpay.storage.module;

import java.util.ArrayList;

/** The messages of a user's mailbox as the server last gave them, one JSON object text each. */
public class MessageBox extends FieldModule {
    public ArrayList<String> messages = new ArrayList<String>();
}
