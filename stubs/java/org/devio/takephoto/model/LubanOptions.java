// Stand-in for TakePhoto's LubanOptions (not served by any registry here).
package org.devio.takephoto.model;

/**
 * Options of the Luban compressor: the largest size of a compressed file.
 */
public class LubanOptions {

    private final int maxSize;

    private LubanOptions(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {

        private int maxSize;

        /**
         * @param maxSize the largest file size in bytes
         */
        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public LubanOptions create() {
            return new LubanOptions(maxSize);
        }
    }
}
