package com.netease.dhxysdk.download;

public enum DownloadError {
    // 下载状态码
    ERR_OK,           // 无错误
    NETWORK,          // 网络错误
    NO_NEW_VERSION,   // 资源无需更新
    UNCOMPRESS,       // 解压错误
    VERIFY,           // 签名校验错误
    CREATE_FILE;      // 创建文件错误
}
