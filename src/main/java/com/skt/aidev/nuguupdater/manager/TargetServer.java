/*
 * Exposes the build's configured server type as the starting target server.
 */
package com.skt.aidev.nuguupdater.manager;

/**
 * The server a device talks to until a debug command changes it.
 */
public class TargetServer {

    public static final int DEFAULT = ServerConfig.serverType;
}
