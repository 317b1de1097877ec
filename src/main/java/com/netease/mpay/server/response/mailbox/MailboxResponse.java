/*
 * Carries one page of mailbox data: a cursor for the next page, a flag for whether more remain,
 * and a raw mail list that starts empty rather than null.
 */
package com.netease.mpay.server.response.mailbox;

import com.netease.mpay.server.response.BaseResponse;

import java.util.ArrayList;

public class MailboxResponse extends BaseResponse {

    public String nextCursor;
    public boolean hasMore;
    public ArrayList mailList = new ArrayList();

}
