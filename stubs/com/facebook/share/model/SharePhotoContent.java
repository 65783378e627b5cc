// Stand-in for the Facebook SDK's SharePhotoContent; it only covers what this project calls.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> m_photos;

    private SharePhotoContent(Builder builder) {
        m_photos = builder.m_photos;
    }

    public List<SharePhoto> getPhotos() {
        return m_photos;
    }

    public static final class Builder {
        private final List<SharePhoto> m_photos = new ArrayList<>();

        public Builder setPhotos(List<SharePhoto> photos) {
            m_photos.clear();
            m_photos.addAll(photos);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
