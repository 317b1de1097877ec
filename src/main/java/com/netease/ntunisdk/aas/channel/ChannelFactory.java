package com.netease.ntunisdk.aas.channel;

import com.netease.ntunisdk.aas.ChannelApi;

/**
 * Creates the ChannelHandler of the default login channel, or of the one a ChannelApi describes.
 */
public class ChannelFactory {
    private final ChannelApi api;

    public ChannelFactory() {
        this(null);
    }

    public ChannelFactory(ChannelApi api) {
        this.api = api;
    }

    public ChannelHandler createChannel() {
        return new ChannelHandler(api);
    }
}
