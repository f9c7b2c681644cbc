// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (play-services-ads is not
// served here): only the medium rectangle size the project asks for.
package com.google.android.gms.ads;

public final class AdSize {

    /** 300 x 250 dp. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    /**
     * Nothing reads these values; the library's AdSize offers getWidth and getHeight.
     */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
