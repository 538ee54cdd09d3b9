// Stand-in for TakePhoto's CompressConfig (not served by any registry here).
package org.devio.takephoto.compress;

import org.devio.takephoto.model.LubanOptions;

/**
 * Compression settings. The stand-in compresses nothing; the settings are only kept.
 */
public class CompressConfig {

    private final LubanOptions lubanOptions;
    private boolean pixelCompress = true;

    private CompressConfig(LubanOptions lubanOptions) {
        this.lubanOptions = lubanOptions;
    }

    /**
     * @return a configuration that compresses with Luban's options
     */
    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig(options);
    }

    /**
     * @param enable whether the pixel size is reduced as well as the byte size
     * @return this configuration
     */
    public CompressConfig enablePixelCompress(boolean enable) {
        pixelCompress = enable;
        return this;
    }
}
