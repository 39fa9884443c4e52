/*
 * Static helper for releasing any Closeable when the caller has no use for a failure to close it.
 */
package com.skt.aidev.common.util;

import java.io.Closeable;

public final class CloseUtil {

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Any exception from close, checked or unchecked, is swallowed, so the caller never
            // learns that closing failed.
            closeable.close();
        } catch (Exception e) {
        }
    }
}
