// Stand-in for TakePhoto's CropOptions (not served by any registry here).
package org.devio.takephoto.model;

/**
 * Crop settings; kept only, as the stand-in crops nothing.
 */
public class CropOptions {

    private final int aspectX;
    private final int aspectY;
    private final boolean withOwnCrop;

    private CropOptions(Builder builder) {
        aspectX = builder.aspectX;
        aspectY = builder.aspectY;
        withOwnCrop = builder.withOwnCrop;
    }

    public static class Builder {

        private int aspectX;
        private int aspectY;
        private boolean withOwnCrop;

        public Builder setAspectX(int aspectX) {
            this.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            this.aspectY = aspectY;
            return this;
        }

        /**
         * @param withOwnCrop true for the library's own crop screen, false for the system's
         */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            this.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return new CropOptions(this);
        }
    }
}
