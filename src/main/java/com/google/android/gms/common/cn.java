/*
 * Hands its byte array to ce unchanged; hP returns the result of f.Q("").
 */
package com.google.android.gms.common;

final class cn extends ce {
	cn(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected final byte[] hP() {
		return f.Q("");
	}
}
