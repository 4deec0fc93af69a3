package com.google.android.gms.common;

final class SignatureVerifiersFirst {
    // Pair of signature entries built from encoded byte strings.
    static final ByteDecoder[] verifiers = new ByteDecoder[]{new VerifierOneA(ByteDecoder.decode("")), new VerifierOneB(ByteDecoder.decode(""))};
}
