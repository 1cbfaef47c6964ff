// Stand-in for the ad service (it can't be had here): a rewarded video. A loaded video that is
// shown counts as watched, rewards its listener and must be loaded again.
package com.google.android.gms.ads.g;

import com.google.android.gms.ads.d_2;

public final class b {

    private c listener;
    private boolean loaded;

    public void a(c listener) {
        this.listener = listener;
    }

    public void a(String unitId, d_2 request) {
        loaded = true;
    }

    public boolean isReady() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            if (listener != null) {
                listener.a(new a_2());
            }
        }
    }
}
