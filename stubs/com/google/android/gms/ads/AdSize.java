// Stand-in for Google's ad sizes; BANNER is the 320 x 50 banner.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int height;

    /**
     * The width is thrown away here, while Google's AdSize keeps it for getWidth.
     */
    private AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
