package com.google.android.gms.common;

final class SignatureVerifiersThird {
    // Pair of signature entries built from encoded byte strings.
    static final ByteDecoder[] verifiers = new ByteDecoder[]{new VerifierTwoA(ByteDecoder.decode("")), new VerifierTwoB(ByteDecoder.decode(""))};
}
