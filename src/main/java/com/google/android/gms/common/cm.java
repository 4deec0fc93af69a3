/*
 * Hands its byte array to ce unchanged; hP returns the result of f.Q("").
 */
package com.google.android.gms.common;

final class cm extends ce {
	cm(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected final byte[] hP() {
		return f.Q("");
	}
}
