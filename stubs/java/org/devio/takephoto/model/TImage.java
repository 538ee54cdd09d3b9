// Stand-in for TakePhoto's TImage (not served by any registry here).
package org.devio.takephoto.model;

/**
 * A picked picture: its original file and its compressed file. The stand-in compresses nothing,
 * so both paths are the picked file's.
 */
public class TImage {

    private final String originalPath;
    private final String compressPath;

    private TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    /**
     * @return an image whose original and compressed paths are both {@code path}
     */
    public static TImage of(String path) {
        return new TImage(path, path);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
