// Stand-in for the ad service (it can't be had here): builds an ad request.
package com.google.android.gms.ads;

public final class f_2 {

    public d_2 a() {
        return new d_2();
    }
}
