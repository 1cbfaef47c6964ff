// Stand-in for the ad service (it can't be had here): the rewarded video's listener.
package com.google.android.gms.ads.g;

public interface c {

    void a(int errorCode);

    void a(a_2 reward);

    void c();

    void d();

    void e();

    void f();

    void g();
}
