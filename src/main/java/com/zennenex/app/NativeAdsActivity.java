/*
 * Shows one native ad taken from NativeAdsMng's gift-box slot as a full screen with title, body,
 * call-to-action button, icon and cover image. setUpInfoNativeAds fills these views during
 * onCreate, adds the ad-choices view once and registers the button for ad interaction. When no ad
 * is available the activity closes straight away; the toolbar up arrow and the back key also close
 * it.
 */
package com.zennenex.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.dataMng.NativeAdsMng;

public class NativeAdsActivity extends DBFragmentActivity implements IVoleMusicConstants {
	public static final String TAG = NativeAdsActivity.class.getSimpleName();

	private ImageView mImgAdsCover;
	private ImageView mImgAds;
	private TextView mTvTitleAds;
	private TextView mTvAdchoice;
	private TextView mTvDesAds;
	private Button mBtnAds;
	private LinearLayout mLayoutEditorChoice;
	private NativeAd mNativeAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_native_ad);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		// Zero elevation removes the action bar shadow above the ad layout.
		getSupportActionBar().setElevation(0.0f);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mImgAdsCover = (ImageView) findViewById(R.id.img_ads_cover);
		mImgAds = (ImageView) findViewById(R.id.img_ads);
		mLayoutEditorChoice = (LinearLayout) findViewById(R.id.layout_img_edit_choice);

		mTvTitleAds = (TextView) findViewById(R.id.tv_title_ads);
		mTvTitleAds.setTypeface(mTypefaceBold);

		mTvAdchoice = (TextView) findViewById(R.id.tv_ads_choice);
		mTvAdchoice.setTypeface(mTypefaceBold);

		mTvDesAds = (TextView) findViewById(R.id.tv_info_ads);
		mTvDesAds.setTypeface(mTypefaceNormal);

		mBtnAds = (Button) findViewById(R.id.btn_ad);
		mBtnAds.setTypeface(mTypefaceNormal);
		setUpInfoNativeAds();

	}

	public void setUpInfoNativeAds() {
		// Reads the ad from the manager on each call, so calling this again shows whatever ad the
		// manager now holds.
		mNativeAd = NativeAdsMng.getInstance().getNativeAdGiftBox();
		if (mNativeAd != null) {
			String titleForAd = mNativeAd.getAdTitle();
			NativeAd.Image iconForAd = mNativeAd.getAdIcon();
			NativeAd.Image iconCoverForAd = mNativeAd.getAdCoverImage();
			String titleForAdButton = mNativeAd.getAdCallToAction();
			String textForAdBody = mNativeAd.getAdBody();
			mTvTitleAds.setText(titleForAd);
			mTvDesAds.setText(textForAdBody);
			mBtnAds.setText(titleForAdButton);
			// Image loading is left to the ad library, which downloads each image and sets it on
			// the given view.
			NativeAd.downloadAndDisplayImage(iconForAd, mImgAds);
			NativeAd.downloadAndDisplayImage(iconCoverForAd, mImgAdsCover);
			// Adds the AdChoicesView only while the container is empty, so repeated calls of this
			// public method never stack a second one.
			if (mLayoutEditorChoice.getChildCount() == 0) {
				AdChoicesView mAdChoicesView = new AdChoicesView(this, mNativeAd);
				LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				mLayoutEditorChoice.addView(mAdChoicesView, mLayoutParams);
			}
			// Only the button is registered, so only taps on it count as interactions with the ad.
			mNativeAd.registerViewForInteraction(mBtnAds);
		} else {
			// With no ad there is nothing to show, so the screen finishes, here still inside
			// onCreate.
			backToHome();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			backToHome();
			break;
		default:
			break;
		}
		// Returns the superclass result even after the home case has finished the activity.
		return super.onOptionsItemSelected(item);
	}

	private void backToHome() {
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			backToHome();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
