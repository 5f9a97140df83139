// Plain stand-in for the Facebook share service: a plain button whose content does nothing.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.share.model.ShareContent;

public class ShareButton extends Button {

	public ShareButton(Context context) {
		this(context, null);
	}

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Share");
	}

	public void setShareContent(ShareContent shareContent) {
	}
}
