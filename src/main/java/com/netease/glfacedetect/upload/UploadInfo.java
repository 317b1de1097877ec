/*
 * Holds a file path and a content type, and serves as the identity of an upload. Two instances
 * with equal paths and equal types, nulls included, are equal and hash alike. That lets
 * FileUploadManager's taskMap and UploadDispatcher's cleanup find an entry through any equal
 * instance.
 */
package com.netease.glfacedetect.upload;

public class UploadInfo {

    private String filePath;
    private String contentType;

    public UploadInfo(String filePath, String contentType) {
        this.filePath = filePath;
        this.contentType = contentType;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getContentType() {
        return this.contentType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof UploadInfo)) {
            return false;
        } else {
            UploadInfo that = (UploadInfo)o;
            if(this.getFilePath() != null) {
                if(!this.getFilePath().equals(that.getFilePath())) {
                    return false;
                }
            } else if(that.getFilePath() != null) {
                return false;
            }

            if(this.getContentType() != null) {
                if(!this.getContentType().equals(that.getContentType())) {
                    return false;
                }
            } else if(that.getContentType() != null) {
                return false;
            }

            return true;
        }
    }

    @Override
    public int hashCode() {
        int result = this.getFilePath() != null?this.getFilePath().hashCode():0;
        result = 31 * result + (this.getContentType() != null?this.getContentType().hashCode():0);
        return result;
    }
}
