// Stand-in for the Facebook SDK's ShareLinkContent: the share stand-in sends nothing, so the link is not kept.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    public static class Builder {
        public Builder setContentDescription(String description) {
            return this;
        }

        public Builder setContentTitle(String title) {
            return this;
        }

        public Builder setContentUrl(Uri url) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
