package com.netease.ntunisdk.aas.channel;

import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.ChannelApi;
import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.net.GameEventRequest;
import com.netease.ntunisdk.aas.net.QuitRequest;
import com.netease.ntunisdk.aas.net.SignedRequest;
import com.netease.ntunisdk.aas.net.TimingRequest;

/**
 * The login channel's rules and the requests of its role events. Without a ChannelApi, enter and
 * the background quit are both allowed.
 */
public class ChannelHandler {
    private final ChannelApi api;

    ChannelHandler(ChannelApi api) {
        this.api = api;
    }

    public boolean isEnterAllowed() {
        return api == null || api.isEnterAllowed();
    }

    public boolean isBackgroundQuitEnabled() {
        return api == null || api.isBackgroundQuitEnabled();
    }

    /**
     * Null for the event types that are not role events.
     */
    public SignedRequest generateRequest(AASConfig config, GameEvent event) {
        String domain = config.getMainApiPrefix();
        switch (event.type) {
            case ENTER:
                return new GameEventRequest(domain, config.gameId, "/client_enter", event);
            case CHECK_ENTER:
                return new GameEventRequest(domain, config.gameId, "/check_enter", event);
            case TIMING:
                return new TimingRequest(domain, config.gameId, event);
            case QUIT:
                return new QuitRequest(domain, config.gameId, event);
            default:
                return null;
        }
    }
}
