// Stand-in for TakePhoto's CropOptions (not served by any registry here).
package org.devio.takephoto.model;

/**
 * Crop settings; ignored, as the stand-in crops nothing.
 */
public class CropOptions {

    private CropOptions() {
    }

    public static class Builder {

        public Builder setAspectX(int aspectX) {
            return this;
        }

        public Builder setAspectY(int aspectY) {
            return this;
        }

        /**
         * @param withOwnCrop true for the library's own crop screen, false for the system's
         */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        /**
         * Keeps none of the values set above, unlike the library's builder.
         */
        public CropOptions create() {
            return new CropOptions();
        }
    }
}
