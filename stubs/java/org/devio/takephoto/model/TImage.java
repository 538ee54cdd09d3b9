// Stand-in for TakePhoto's TImage (not served by any registry here).
package org.devio.takephoto.model;

/**
 * A picked picture: its original file and its compressed file (the original where nothing was
 * compressed).
 */
public class TImage {

    private final String originalPath;
    private final String compressPath;

    private TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    public static TImage of(String originalPath, String compressPath) {
        return new TImage(originalPath, compressPath);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
