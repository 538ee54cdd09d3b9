// Stand-in for BGA QRCode's barcode type enum (not served by any registry here).
package cn.bingoogolapple.qrcode.core;

/**
 * Which kinds of code the scanner looks for.
 */
public enum BarcodeType {
    /**
     * Every format the decoder knows (the default).
     */
    ALL,
    /**
     * Two-dimensional codes only (QR codes and the like).
     */
    TWO_DIMENSION
}
