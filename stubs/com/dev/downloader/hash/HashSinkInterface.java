/*
 * Stand-in for the downloader SDK's hashing sinks (com.dev.downloader): what is written to the sink is hashed.
 */
package com.dev.downloader.hash;

import okio.Sink;

public interface HashSinkInterface {
    Sink getSink();

    /** The hash of all that was written, in lowercase hex. */
    String getResult();
}
