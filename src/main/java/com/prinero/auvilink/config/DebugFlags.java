/*
 * Holds one compile-time debug switch, fixed to false.
 */
package com.prinero.auvilink.config;

public final class DebugFlags {
    /**
     * 是否是调试模式
     */
    public static final boolean DEBUG = false;

}
