/*
 * Outcome codes that OTA error reports pair with the step that produced them.
 */
package com.skt.aidev.nuguupdater.logsender;

public enum ResultCode {
    OK,
    ERROR_UNKNOWN,
    ERROR_INVALID_CHECKSUM,
}
