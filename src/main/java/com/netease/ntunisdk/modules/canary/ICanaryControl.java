package com.netease.ntunisdk.modules.canary;

/** The canary (gray release) module. */
public interface ICanaryControl {
    /**
     * The function that uploads the module's log entries, {"step": "canary_local" | "canary_remote", "timestamp",
     * "config"}: the config kept from before, then the one the canary server gives now.
     */
    void uploadLogProxy(Proxy<Void, String> proxy);
}
