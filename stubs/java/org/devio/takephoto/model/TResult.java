// Stand-in for TakePhoto's TResult (not served by any registry here).
package org.devio.takephoto.model;

/**
 * The result of a pick.
 */
public class TResult {

    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    /**
     * @param image the picked picture, or null when there is none (a failure)
     */
    public static TResult of(TImage image) {
        return new TResult(image);
    }

    /**
     * @return the picked picture, null in a failure's result
     */
    public TImage getImage() {
        return image;
    }
}
