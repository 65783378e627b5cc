// Stand-in for the Facebook SDK's ShareDialog; it only covers what this project calls.
// show starts the share screen for a result with request code 7002: an Intent with action
// "com.facebook.share.STANDIN_SHARE" and, for a link, the String extra "content_url", for
// photos, the Bitmap ArrayList extra "photos". The result, handed to
// CallbackManager.onActivityResult, is read as: String extra "error" -> onError with that
// message; RESULT_OK -> onSuccess; otherwise onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    private static final int REQUEST_CODE = 7002;

    private final Activity m_activity;

    public ShareDialog(Activity activity) {
        m_activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // This ignores the content type and always answers true, while the SDK answers per type
        // and can answer false.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                CallbackManager.deliverDialogResult(resultCode, data, callback, new Sharer.Result());
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent("com.facebook.share.STANDIN_SHARE");
        if (content instanceof ShareLinkContent) {
            intent.putExtra("content_url", String.valueOf(((ShareLinkContent) content).getContentUrl()));
        } else if (content instanceof SharePhotoContent) {
            ArrayList<Bitmap> photos = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos())
                photos.add(photo.getBitmap());
            intent.putParcelableArrayListExtra("photos", photos);
        }
        m_activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
