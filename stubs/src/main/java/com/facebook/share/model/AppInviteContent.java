// Plain stand-in for the Facebook share service: an app invite (only kept, never sent).
package com.facebook.share.model;

/**
 * Keeps the builder's two URLs; toString joins them with " | " for the invite dialog's log line.
 */
public class AppInviteContent {

	private final String mApplinkUrl;
	private final String mPreviewImageUrl;

	private AppInviteContent(Builder builder) {
		mApplinkUrl = builder.mApplinkUrl;
		mPreviewImageUrl = builder.mPreviewImageUrl;
	}

	@Override
	public String toString() {
		return mApplinkUrl + " | " + mPreviewImageUrl;
	}

	public static class Builder {
		private String mApplinkUrl;
		private String mPreviewImageUrl;

		public Builder setApplinkUrl(String applinkUrl) {
			mApplinkUrl = applinkUrl;
			return this;
		}

		public Builder setPreviewImageUrl(String previewImageUrl) {
			mPreviewImageUrl = previewImageUrl;
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(this);
		}
	}
}
