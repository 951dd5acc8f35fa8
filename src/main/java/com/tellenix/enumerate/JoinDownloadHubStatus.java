/*
 * Lists the outcomes of queueing a download, each with a fixed Chinese message returned by getStr.
 */
package com.tellenix.enumerate;

/**
 * 加入下载队列的结果
 */
public enum JoinDownloadHubStatus {
    Success("已加入下载队列"),
    Failed("加入下载队列失败"),
    HasDownloaded("该视频已经下载"),
    NotEnoughMemory("存储空间不足");

    private final String str;

    JoinDownloadHubStatus(String str) {
        this.str = str;
    }

    public String getStr() {
        return str;
    }
}
