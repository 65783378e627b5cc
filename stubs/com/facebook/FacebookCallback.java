// Stand-in for the Facebook SDK's FacebookCallback; it only covers what this project calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
