// Stand-in for the feedback SDK's launch settings type (the SDK itself can't be had), under the name the app calls.
package com.uservoice.uservoicesdk;

public abstract class b_2 {
    // topic id
    public abstract int cZ();

    // forum id
    public abstract int da();

    public abstract int getPrimaryColor();
}
