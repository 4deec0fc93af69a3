/*
 * Reports whether any installed service handles the forwarding intent action, by asking the
 * package manager for services that match it.
 */
package com.teltario.quickmemo.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

public final class ForwardingServiceChecker
{

    public static boolean isForwardingServiceInstalled(Context context)
    {
        Intent intent = new Intent("com.teltario.quickmemoservice.forwardingaction");
        // MATCH_DEFAULT_ONLY keeps only filters with the default category; an empty list gives
        // false.
        List list = context.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(list.size() > 0)
        {
            return true;
        }
        return false;
    }
}
