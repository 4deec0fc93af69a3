package com.google.android.gms.common;

final class SignatureVerifiersSecond {
    // Pair of signature entries built from encoded byte strings.
    static final ByteDecoder[] verifiers = new ByteDecoder[]{new AltSignatureOne(ByteDecoder.decode("")), new AltSignatureTwo(ByteDecoder.decode(""))};
}
