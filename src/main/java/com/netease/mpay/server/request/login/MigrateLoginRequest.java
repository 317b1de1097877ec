/*
 * Logs in to a migrated account through LoginRequest's flow. This call sends the ticket together
 * with the channel and migrate ticket from MigrateLoginTask.MigrateData, the package name and a
 * device flag.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.task.MigrateLoginTask;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/** Logs in to the account that a channel account migrates to, by its migration ticket. */
public class MigrateLoginRequest extends LoginRequest {
    private final String deviceId;
    private final String ticket;
    private final MigrateLoginTask.MigrateData migrateData;
    private final String packageName;
    private final String udid;
    private final boolean withDevice;

    public MigrateLoginRequest(String deviceId, String ticket, MigrateLoginTask.MigrateData migrateData, String packageName, String udid, boolean withDevice) {
        super(1, "/api/users/login/migrate");
        this.deviceId = deviceId;
        this.ticket = ticket;
        this.migrateData = migrateData;
        this.packageName = packageName;
        this.udid = udid;
        this.withDevice = withDevice;
    }

    @Override
    void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("ticket", ticket));
        // A null migrateData sends null for both channel and migrate_ticket instead of throwing.
        params.add(new NameValuePair("channel", migrateData == null ? null : migrateData.channel));
        params.add(new NameValuePair("migrate_ticket", migrateData == null ? null : migrateData.migrateTicket));
        params.add(new NameValuePair("package_name", packageName));
        params.add(new NameValuePair("urs_udid", udid));
        // The boolean goes out as "1" or "0".
        params.add(new NameValuePair("with_device", withDevice ? "1" : "0"));
    }
}
