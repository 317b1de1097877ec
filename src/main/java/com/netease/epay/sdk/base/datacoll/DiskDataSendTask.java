/*
 * Runs as DataSendTask work over cache files. Each file's whole UTF-8 content goes out as one
 * request body through sendRquest.
 */
package com.netease.epay.sdk.base.datacoll;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Sends the batches kept on disk; each one sent is deleted.
 */
class DiskDataSendTask extends DataSendTask<File> {
    @Override
    protected String doInBackground(File... files) {
        for (File file : files) {
            // Files without the cache suffix are left in place, untouched.
            if (!file.getName().endsWith(DataCollect.DC_DISK_FILE_SUFFIX)) {
                continue;
            }
            try {
                if (sendRquest(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))) {
                    file.delete();
                }
            } catch (Exception e) {
                // A file that can't be read, or a send that throws, deletes the file. A send that
                // simply returns false keeps it for a later run.
                file.delete();
            }
        }
        return null;
    }
}
