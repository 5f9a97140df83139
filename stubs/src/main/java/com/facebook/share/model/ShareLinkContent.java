// Plain stand-in for the Facebook share service: a shared link that is never sent.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {

	public static class Builder {

		public Builder setContentTitle(String contentTitle) {
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent();
		}
	}
}
