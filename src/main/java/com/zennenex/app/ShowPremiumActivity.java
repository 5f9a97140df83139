/*
 * Offers a one-time premium purchase. onCreate lists the premium features from a string array,
 * creates a BillingProcessor and keeps a progress dialog up until onBillingInitialized dismisses
 * it. The upgrade button looks up the product's listing details and starts the purchase; a
 * completed purchase is submitted through mTotalMng with price, currency and the source passed in
 * the KEY_TYPES extra, and the screen closes once that submit calls back. A billing error is
 * reported to mTotalMng as not purchased.
 */
package com.zennenex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenex.app.android.iab.v3.BillingProcessor;
import com.zennenex.app.android.iab.v3.SkuDetails;
import com.zennenex.app.android.iab.v3.TransactionDetails;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.utils.DBLog;

public class ShowPremiumActivity extends DBFragmentActivity implements View.OnClickListener,
		com.zennenex.app.android.iab.v3.BillingProcessor.IBillingHandler {

	public static final String TAG = ShowPremiumActivity.class.getSimpleName();

	private BillingProcessor mBillingProcessor;
	private SkuDetails mProductDetails;
	private LinearLayout mLayoutPremiumInfo;
	private String currency;
	private double priceValue;
	private String mStrBuyFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mItent = getIntent();
		if (mItent != null) {
			// Stays null when the extra is missing; it is passed through as the purchase source in
			// startSubmitData.
			mStrBuyFrom = mItent.getStringExtra("KEY_TYPES");
		}
		setContentView(R.layout.activity_show_premium);
		mLayoutPremiumInfo = (LinearLayout) findViewById(R.id.layout_info);
		TextView mTvTitlePremium = (TextView) findViewById(R.id.tv_header_pre);
		mTvTitlePremium.setTypeface(mTypefaceNormal);
		TextView mTvSuport= (TextView) findViewById(R.id.tv_support);
		mTvSuport.setTypeface(mTypefaceNormal);
		
		Button mBtnUpgrade = (Button) findViewById(R.id.btn_upgrade);
		mBtnUpgrade.setTypeface(mTypefaceNormal);
		setUpInfoPremium();
		findViewById(R.id.img_fake).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToHome();
			}
		});
		mBillingProcessor = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
		showProgressDialog();
	}

	private void setUpInfoPremium() {
		String[] mListInfos = getResources().getStringArray(R.array.list_premium);
		for (String mStr : mListInfos) {
			// Inflated without a parent, so the row gets explicit full-width, wrap-height params
			// when added below.
			RelativeLayout mLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_premium_info,
					null);
			TextView mTvInfo = (TextView) mLayout.findViewById(R.id.tv_info);
			mTvInfo.setTypeface(mTypefaceLight);
			mTvInfo.setText(mStr);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayoutPremiumInfo.addView(mLayout, mLayoutParams);
		}

	}

	private void startUpgrade(String id) {
		if (mBillingProcessor != null) {
			// Kept in a field because startSubmitData later reads its price and currency; a null
			// result shows a toast and starts no purchase.
			mProductDetails = mBillingProcessor.getPurchaseListingDetails(id);
			if (mProductDetails != null) {
				DBLog.d(TAG, "=================>name=" + mProductDetails.title);
				DBLog.d(TAG, "=================>price=" + mProductDetails.priceValue);
				DBLog.d(TAG, "=================>currency=" + mProductDetails.currency);
				mBillingProcessor.purchase(this, id);
			} else {
				showToast(R.string.item_purchase_invalid);
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			backToHome();
			break;
		case R.id.btn_upgrade:
			startUpgrade("com.zennenex.app.premium");
			break;

		default:
			break;
		}
	}

	private void backToHome() {
		finish();
	}

	@Override
	public void onBillingError(int arg0, Throwable arg1) {
		// Any billing error, whatever its code, is reported as no purchase.
		mTotalMng.processUpdatePurchase(this, false);
	}

	@Override
	public void onBillingInitialized() {
		dimissProgressDialog();
	}

	@Override
	public void onProductPurchased(String id, TransactionDetails details) {
		DBLog.d(TAG, "=============>onProductPurchased");

		startSubmitData(true, details);

	}

	@Override
	public void onPurchaseHistoryRestored() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing processor gets the result first; super only sees results it did not handle,
		// or all of them when no processor exists.
		if (mBillingProcessor == null || !mBillingProcessor.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// An exception from release only prints a stack trace instead of propagating out of
			// onDestroy.
			if (mBillingProcessor != null)
				mBillingProcessor.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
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

	private void startSubmitData(boolean isPurchase, TransactionDetails details) {
		// Falls back to 0 and "USD" when mProductDetails was never fetched, for example when no
		// listing lookup succeeded before the purchase callback.
		priceValue = 0;
		currency = "USD";
		if (mProductDetails != null) {
			priceValue = mProductDetails.priceValue;
			currency = mProductDetails.currency;
		}
		// The callback closes the screen only after mTotalMng finishes the submit.
		mTotalMng.startSubmitData(this, priceValue, currency, details, isPurchase, mStrBuyFrom, new IDBCallback() {

			@Override
			public void onAction() {
				backToHome();
			}
		});
	}

}
