// Stand-in for Google's ad sizes; m is the 320 x 50 banner.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize m = new AdSize(320, 50);

    private final int height;

    private AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
