// Stand-in for Aria's entry point com.arialyy.aria.core.Aria (not served by any registry here).
package com.arialyy.aria.core;

import com.arialyy.aria.core.download.DownloadReceiver;

/**
 * Entry point of the download library.
 */
public class Aria {

    private Aria() {
    }

    /**
     * @param obj the object that registers for callbacks or starts a download
     * @return a receiver for registering {@code obj} and for loading URLs
     */
    public static DownloadReceiver download(Object obj) {
        return new DownloadReceiver(obj);
    }
}
