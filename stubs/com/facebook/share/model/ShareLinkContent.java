// Stand-in for the Facebook SDK's ShareLinkContent; it only covers what this project calls.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    private final Uri m_contentUrl;

    private ShareLinkContent(Builder builder) {
        m_contentUrl = builder.m_contentUrl;
    }

    public Uri getContentUrl() {
        return m_contentUrl;
    }

    public static final class Builder {
        private Uri m_contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            m_contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
