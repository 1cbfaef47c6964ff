// Stand-in for the ad service (it can't be had here): the reward of a watched video.
package com.google.android.gms.ads.g;

public final class a_2 {
}
