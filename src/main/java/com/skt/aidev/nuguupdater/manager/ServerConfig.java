/*
 * Maps the target-server number stored in UpdatePreferences to an API base URL and to a short
 * display name. A system property can override the URL; the name is always taken from the
 * preference.
 */
package com.skt.aidev.nuguupdater.manager;

/**
 * NUGU Server List
 *
 */
public class ServerConfig {

    public static int serverType = 4;

    /**
     * Value 4 is the same one that getApiBaseUrl() and getServerName() map to the production URL
     * and "PRD".
     */
    public static boolean isProduction() {
        return UpdatePreferences.getInstance().getTargetServer() == 4;
    }

    /**
     * A base URL given in the system property nuguupdater.api.base.url replaces the switch below.
     */
    public static String getApiBaseUrl() {
        String baseUrl = System.getProperty("nuguupdater.api.base.url");
        if (baseUrl != null)
            return baseUrl;
        switch(UpdatePreferences.getInstance().getTargetServer()) {
            case 1:
                return "https://dev-api.service.example/v1/";
            case 2:
                return "https://dtg-api.service.example/v1/";
            case 3:
                return "https://stg-api.service.example/v1/";
            case 5:
                return "https://qa01-api.service.example/v1/";
            case 6:
                return "https://qa02-api.service.example/v1/";
            case 7:
                return "https://rtg-api.service.example/v1/";
            case 4:
                return "https://api.service.example/v1/";
            // Unknown values fall back to the DEV URL.
            default:
                return "https://dev-api.service.example/v1/";
        }
    }

    /**
     * This ignores the base-URL system property. With that override set, the name still reflects
     * the stored preference. Unknown values give an empty string.
     */
    public static String getServerName() {
        switch(UpdatePreferences.getInstance().getTargetServer()) {
            case 1:
                return "DEV";
            case 2:
                return "DTG";
            case 3:
                return "STG";
            case 5:
                return "QA01";
            case 6:
                return "QA02";
            case 7:
                return "RTG";
            case 4:
                return "PRD";
            default:
                return "";
        }
    }
}
