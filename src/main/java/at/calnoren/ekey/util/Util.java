package at.calnoren.ekey.util;

import at.calnoren.ekey.application.EkeyApplication;

public class Util {

    /**
     * Converts density independent pixels to pixels of this display.
     */
    public static int DPI2PX(int dp) {
        float density = EkeyApplication.getApp().getResources().getDisplayMetrics().density;
        // At density 1.5, 15 dp is 22.5, which rounds to 23 px.
        return Math.round(dp * density);
    }
}
