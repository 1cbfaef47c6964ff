// Stand-in for the ad service (it can't be had here): an ad request.
package com.google.android.gms.ads;

public final class d_2 {
}
