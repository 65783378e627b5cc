// Stand-in for Google Play services' PendingResult; it only covers what this project calls.
// The result is reported to the callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private final R m_result;

    /** Stand-in wiring: a call of the API that ended with this result. */
    public PendingResult(R result) {
        m_result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(m_result);
            }
        });
    }
}
