// Plain stand-in for the Facebook share service: a plain button that only keeps its content.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.share.model.ShareContent;

public class ShareButton extends Button {

	private ShareContent mShareContent;

	public ShareButton(Context context) {
		this(context, null);
	}

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Share");
	}

	public void setShareContent(ShareContent shareContent) {
		mShareContent = shareContent;
	}
}
