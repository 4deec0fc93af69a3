/*
 * Subclass of ByteArrayWrapper whose getFallbackBytes returns a decoded constant.
 */
package com.google.android.gms.common;

final class DefaultSignature extends ByteArrayWrapper {
    DefaultSignature(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] getFallbackBytes() {
        // Decoded anew on each call; nothing is cached here.
        return ByteDecoder.decode("");
    }

}
