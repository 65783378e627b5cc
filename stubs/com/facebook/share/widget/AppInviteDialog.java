// Stand-in for the Facebook SDK's AppInviteDialog; it only covers what this project calls.
// show starts the invite screen for a result with request code 7003: an Intent with action
// "com.facebook.share.STANDIN_APP_INVITE" and the String extras "applink_url" and
// "preview_image_url". The result, handed to CallbackManager.onActivityResult, is read as:
// String extra "error" -> onError with that message; RESULT_OK -> onSuccess; otherwise onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private static final int REQUEST_CODE = 7003;

    /** What an invite that succeeded reports; the project reads nothing from it. */
    public static final class Result {
        private Result() {
        }
    }

    private final Activity m_activity;

    public AppInviteDialog(Activity activity) {
        m_activity = activity;
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                CallbackManager.deliverDialogResult(resultCode, data, callback, new Result());
            }
        });
    }

    public void show(AppInviteContent content) {
        Intent intent = new Intent("com.facebook.share.STANDIN_APP_INVITE");
        intent.putExtra("applink_url", content.getApplinkUrl());
        intent.putExtra("preview_image_url", content.getPreviewImageUrl());
        m_activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
