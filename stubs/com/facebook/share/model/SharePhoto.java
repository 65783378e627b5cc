// Stand-in for the Facebook SDK's SharePhoto; it only covers what this project calls.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    private final Bitmap m_bitmap;

    private SharePhoto(Builder builder) {
        m_bitmap = builder.m_bitmap;
    }

    public Bitmap getBitmap() {
        return m_bitmap;
    }

    public static final class Builder {
        private Bitmap m_bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            m_bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
