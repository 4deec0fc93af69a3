package com.google.android.gms.common;

final class SignatureVerifiersFourth {
    // Pair of signature entries built from encoded byte strings.
    static final ByteDecoder[] verifiers = new ByteDecoder[]{new VerifierThreeA(ByteDecoder.decode("")), new VerifierThreeB(ByteDecoder.decode(""))};
}
