// Stand-in for the ad service (it can't be had here): an interstitial ad that is ready once loaded
// and must be loaded again after it is shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class k {

    private String unitId;
    private boolean loaded;

    public k(Context context) {
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }

    public void a(d_2 request) {
        loaded = unitId != null;
    }

    public boolean a() {
        return loaded;
    }

    public void b() {
        loaded = false;
    }
}
