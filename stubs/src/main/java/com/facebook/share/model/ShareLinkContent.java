// Plain stand-in for the Facebook share service: a shared link (only kept, never sent).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {

	private final String mContentTitle;
	private final String mContentDescription;
	private final Uri mContentUrl;
	private final Uri mImageUrl;

	private ShareLinkContent(Builder builder) {
		mContentTitle = builder.mContentTitle;
		mContentDescription = builder.mContentDescription;
		mContentUrl = builder.mContentUrl;
		mImageUrl = builder.mImageUrl;
	}

	@Override
	public String toString() {
		return mContentTitle + " | " + mContentDescription + " | " + mContentUrl + " | " + mImageUrl;
	}

	public static class Builder {
		private String mContentTitle;
		private String mContentDescription;
		private Uri mContentUrl;
		private Uri mImageUrl;

		public Builder setContentTitle(String contentTitle) {
			mContentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			mContentDescription = contentDescription;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			mContentUrl = contentUrl;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			mImageUrl = imageUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
