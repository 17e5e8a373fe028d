// Stand-in for the ad service's AdSize, which is not served here: only the members the app calls.
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;

    /**
     * The width and height are dropped here, unlike the real AdSize, which keeps them for getWidth
     * and getHeight.
     */
    public AdSize(int width, int height) {
    }
}
