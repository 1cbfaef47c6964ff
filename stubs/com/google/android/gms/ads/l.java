// Stand-in for the ad service (it can't be had here): hands out the rewarded video.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.g.b;

public final class l {

    public static b a(Context context) {
        return new b();
    }
}
