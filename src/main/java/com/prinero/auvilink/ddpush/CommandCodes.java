package com.prinero.auvilink.ddpush;

/**
 * The first byte of every TCP notice the app sends to the push server (port 9999): the protocol
 * version of the push frame [version][role][cmd][id 16][length BE][content].
 */
public class CommandCodes {
    public static final int headerMagic = 1;
}
