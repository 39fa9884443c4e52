/*
 * Steps of an OTA run, named in error reports beside the result code.
 */
package com.skt.aidev.nuguupdater.logsender;

public enum UpdateState {
    FILE_DOWNLOAD,
    FILE_CHECKSUM,
    APP_UPDATE,
    INFO_PARSING,
}
