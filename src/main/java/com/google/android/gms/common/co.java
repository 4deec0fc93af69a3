/*
 * Holds IB, one static array shared by all callers, holding a cp and a cq.
 */
package com.google.android.gms.common;

final class co {
	static final f[] IB = new f[]{
			new cp(f.Q("")),
			new cq(f.Q(""))
	};
}
