package com.yourcompany.basecamera;

import android.os.Build;

public class Const {

    // -------------------------------------------------------------------------------------
    // |  K E Y S   /   P R E F E R E N C E S
    // -------------------------------------------------------------------------------------

    public static String SOFT_VER = "1.0";
    public static final String SOFT_NAME = "Base Camera";
    public static String FOLDER_GALLERY = "Base Camera";
    public static final String SOFT_DATE = "14 Apr 2016";

    // use debug = true for logs
    public static Boolean debug = false;

    // --------------------------------------------------------------------------------
    // |  C H A P H I C   P A R A M E T R E S
    // --------------------------------------------------------------------------------

    public final static String ICON_OPTIONS     = "q";
    public final static String ICON_CAPTURE     = "o";
    public final static String ICON_WAIT        = "f";
    public final static String ICON_GALLERY     = "t";
    public final static String ICON_SWAP_CAM     = "g";
    public final static String ICON_FOCUS       = "v";

    public final static String ASSET_FONT_ICONS = "basecamera.ttf";

    // --------------------------------------------------------------------------------
    // |  E N U M S
    // --------------------------------------------------------------------------------

    public enum EFocusState  {fsWait, fsGood, fsBad}
    public enum ESoundType   {stCapture, stFocusGood, stFocusBad}
    public enum EMarkerType  {mtWait}

    /**
     * Compare current device sdk with param sdk
     * @param sdk_min - minimal sdk value required for this method
     * @return true or false in match
     */
    public static Boolean is_sdk(int sdk_min) {
        // Build.VERSION.SDK is a string parsed on every call. On an API 17 device, is_sdk(17) is
        // true and is_sdk(18) is false.
        return (Integer.valueOf(Build.VERSION.SDK) >= sdk_min);
    }
}
