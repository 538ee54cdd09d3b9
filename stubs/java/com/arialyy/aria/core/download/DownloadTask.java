// Stand-in for Aria's DownloadTask (not served by any registry here).
package com.arialyy.aria.core.download;

/**
 * A running or finished download, as handed to the listener proxies.
 */
public class DownloadTask {

    final String url;
    final String filePath;
    volatile int percent;

    DownloadTask(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    /**
     * @return the downloaded share in percent, 0 to 100 (0 while the size is unknown)
     */
    public int getPercent() {
        return percent;
    }
}
