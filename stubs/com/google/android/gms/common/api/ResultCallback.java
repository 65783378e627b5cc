// Stand-in for Google Play services' ResultCallback; it only covers what this project calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
