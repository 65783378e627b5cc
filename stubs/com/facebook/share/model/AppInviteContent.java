// Stand-in for the Facebook SDK's AppInviteContent; it only covers what this project calls.
package com.facebook.share.model;

public final class AppInviteContent {
    private final String m_applinkUrl;
    private final String m_previewImageUrl;

    private AppInviteContent(Builder builder) {
        m_applinkUrl = builder.m_applinkUrl;
        m_previewImageUrl = builder.m_previewImageUrl;
    }

    public String getApplinkUrl() {
        return m_applinkUrl;
    }

    public String getPreviewImageUrl() {
        return m_previewImageUrl;
    }

    public static final class Builder {
        private String m_applinkUrl;
        private String m_previewImageUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            m_applinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            m_previewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
