// Stand-in for TakePhoto's CompressConfig (not served by any registry here).
package org.devio.takephoto.compress;

import org.devio.takephoto.model.LubanOptions;

/**
 * Compression settings: Luban's options. The stand-in does not reduce the pixel size.
 */
public class CompressConfig {

    private final LubanOptions lubanOptions;

    private CompressConfig(LubanOptions lubanOptions) {
        this.lubanOptions = lubanOptions;
    }

    /**
     * @return a configuration that compresses with Luban's options
     */
    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig(options);
    }

    public LubanOptions getLubanOptions() {
        return lubanOptions;
    }

    /**
     * @param enable whether the pixel size is reduced as well as the byte size; ignored, as the
     *               stand-in never reduces it
     * @return this configuration
     */
    public CompressConfig enablePixelCompress(boolean enable) {
        return this;
    }
}
