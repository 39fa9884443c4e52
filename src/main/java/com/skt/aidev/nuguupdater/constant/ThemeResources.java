/*
 * Picks the small-icon resource id by version: Lollipop and later, or older.
 */
package com.skt.aidev.nuguupdater.constant;

import android.os.Build;

public class ThemeResources {

    public static final int SMALL_ICON_RES_ID = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 2131361792 : 2131361793;

}
