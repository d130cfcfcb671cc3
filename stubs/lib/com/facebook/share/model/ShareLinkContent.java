// Stand-in for the Facebook Android SDK, a sign-in and share service that can't be reached here. Holds only what kbox calls.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    private String contentTitle;
    private String contentDescription;
    private Uri contentUrl;
    private Uri imageUrl;

    public String getContentTitle() {
        return contentTitle;
    }

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String title) {
            content.contentTitle = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            content.contentDescription = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.contentUrl = url;
            return this;
        }

        public Builder setImageUrl(Uri url) {
            content.imageUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            // Returns the builder's own object, so later setters still change it.
            return content;
        }
    }
}
