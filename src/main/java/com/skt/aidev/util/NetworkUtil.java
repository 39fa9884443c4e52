/*
 * Reports whether the active network is Wi-Fi or mobile data, using the connectivity service from
 * SystemServices.
 */
package com.skt.aidev.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.skt.aidev.system.SystemServices;

/**
 * 네트워크 상태를 얻기 위한 클래스
 */
public final class NetworkUtil {

    private static String tag = "";

    private static NetworkInfo getActiveNetworkInfo() {
        try {
            return SystemServices.getInstance().getConnectivityManager().getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * WiFi인지 확인하기 위한 메소드
     */
    public static boolean isWifi() {
        NetworkInfo activeNetInfo = getActiveNetworkInfo();
        // With no active network, both isWifi and isMobile return false.
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 모바일 데이터인지 확인하기 위한 메소드
     */
    public static boolean isMobile() {
        NetworkInfo activeNetInfo = getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
