/*
 * Logs in by a migration ticket through LoginRequest's flow. After the shared fields it adds the
 * device ids, the ticket, and the channel and migrate ticket taken from
 * MigrateTicketLoginTask.MigrateData.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.task.MigrateTicketLoginTask;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/** Logs in by a migration ticket after the user verified the migration. */
public class MigrateTicketRequest extends LoginRequest {
    private final String deviceId;
    private final String ticket;
    private final MigrateTicketLoginTask.MigrateData migrateData;
    private final String androidDeviceId;

    public MigrateTicketRequest(String deviceId, String ticket, MigrateTicketLoginTask.MigrateData migrateData, String androidDeviceId) {
        super(1, "/api/users/login/migrate_ticket");
        this.deviceId = deviceId;
        this.ticket = ticket;
        this.migrateData = migrateData;
        this.androidDeviceId = androidDeviceId;
    }

    @Override
    void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("ticket", ticket));
        // When migrateData is null, both channel and migrate_ticket are sent as null.
        params.add(new NameValuePair("channel", migrateData == null ? null : migrateData.channel));
        params.add(new NameValuePair("migrate_ticket", migrateData == null ? null : migrateData.migrateTicket));
        // This id is separate from deviceId; both are sent.
        params.add(new NameValuePair("android_device_id", androidDeviceId));
    }
}
