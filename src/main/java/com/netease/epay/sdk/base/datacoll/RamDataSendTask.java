/*
 * Turns all the points into one request body. If the send fails, that same body is written to a
 * new file in the disk cache, where DiskDataSendTask later finds it by its suffix.
 */
package com.netease.epay.sdk.base.datacoll;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Sends points from memory; a batch that can't be sent is kept on disk for uploadDiskDps.
 */
class RamDataSendTask extends DataSendTask<DataPoint> {
    @Override
    protected String doInBackground(DataPoint... points) {
        String data = dataPoints2request(points);
        if (sendRquest(data)) {
            return null;
        }
        String dir = DataCollect.getDiskCacheDir();
        // When there is no directory and none can be created, the batch is dropped.
        if (dir != null && (new File(dir).isDirectory() || new File(dir).mkdirs())) {
            // The time plus this task's hashCode keeps the names of batches that fail in the same
            // millisecond apart.
            File file = new File(dir, System.currentTimeMillis() + "_" + hashCode() + DataCollect.DC_DISK_FILE_SUFFIX);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A partly written file is removed, so it is not sent later.
                file.delete();
            }
        }
        return null;
    }
}
