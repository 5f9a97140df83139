/*
 * Offers three premium subscriptions (one year, six months, one month), each on its own button.
 * showInfo3Buttons labels the buttons from prices held by mTotalMng, showing the yearly and
 * six-month plans as a per-month amount, and setUpInfoPremium lists the feature strings. A
 * BillingProcessor is created with a progress dialog shown until it initialises; a button looks up
 * the subscription listing and starts the subscribe flow, and a completed purchase is submitted
 * through mTotalMng with source "popup" before the screen closes.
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

import java.text.DecimalFormat;

public class ShowPremiumSubscriptionActivity extends DBFragmentActivity implements View.OnClickListener,
		com.zennenex.app.android.iab.v3.BillingProcessor.IBillingHandler {

	public static final String TAG = ShowPremiumSubscriptionActivity.class.getSimpleName();

	private BillingProcessor mBillingProcessor;
	private SkuDetails mProductDetails;
	private LinearLayout mLayoutPremiumInfo;
	private String currency;
	private double priceValue;
	private TextView mTvSaleOff;
	private Button mBtnSub1;
	private Button mBtnSub2;
	private Button mBtnSub3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_premium_subscription);
		mLayoutPremiumInfo = (LinearLayout) findViewById(R.id.layout_info);
		TextView mTvTitlePremium = (TextView) findViewById(R.id.tv_header_pre);
		mTvTitlePremium.setTypeface(mTypefaceNormal);
		TextView mTvSuport = (TextView) findViewById(R.id.tv_support);
		mTvSuport.setTypeface(mTypefaceNormal);
		mTvSaleOff = (TextView) findViewById(R.id.tv_sale_50);
		mTvSaleOff.setTypeface(mTypefaceNormal);
		// Appends a percent sign to the title_sale string for the sale label.
		mTvSaleOff.setText(getString(R.string.title_sale) + "%");
		mBtnSub1 = (Button) findViewById(R.id.btn_subcription1);
		mBtnSub1.setTypeface(mTypefaceNormal);

		mBtnSub2 = (Button) findViewById(R.id.btn_subcription2);
		mBtnSub2.setTypeface(mTypefaceNormal);

		mBtnSub3 = (Button) findViewById(R.id.btn_subcription3);
		mBtnSub3.setTypeface(mTypefaceNormal);
		showInfo3Buttons();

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

	public void showInfo3Buttons() {
		 // Divides the 12-month price by 12 and formats it with two decimals: a price of 23.99
		 // gives about 1.99916, shown as "2.00" followed by a space and the currency.
		 String delta1 = formatDecimal((float) mTotalMng.getPriceItem12() / 12f);
		mBtnSub1.setText(String.format(getString(R.string.title_subscrition1), delta1+" "+mTotalMng.getCurrency()));
		 // Same per-month conversion for the 6-month price: 11.99 / 6 is about 1.998, shown as
		 // "2.00".
		 String delta2 = formatDecimal((float) mTotalMng.getPriceItem6() / 6f);
		mBtnSub2.setText(String.format(getString(R.string.title_subscrition2), delta2+" "+mTotalMng.getCurrency()));
		 // The one-month price is concatenated as returned, without the two-decimal formatting
		 // used above.
		 String delta3 = mTotalMng.getPriceItem1()+"";
		mBtnSub3.setText(String.format(getString(R.string.title_subscrition3), delta3+" "+mTotalMng.getCurrency()));
	}

	private void setUpInfoPremium() {
		String[] mListInfos = getResources().getStringArray(R.array.list_premium);
		for (String mStr : mListInfos) {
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
			// Uses the subscription listing rather than the one-time product listing and keeps it
			// for startSubmitData's price and currency; a null result shows a toast instead of
			// subscribing.
			mProductDetails = mBillingProcessor.getSubscriptionListingDetails(id);
			if (mProductDetails != null) {
				DBLog.d(TAG, "=================>name=" + mProductDetails.title);
				DBLog.d(TAG, "=================>price=" + mProductDetails.priceValue);
				DBLog.d(TAG, "=================>currency=" + mProductDetails.currency);
				mBillingProcessor.subscribe(this, id);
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
		// Each button maps to one subscription product id passed to startUpgrade.
		case R.id.btn_subcription1:
			startUpgrade("com.zennenex.app.premium.1year");
			break;
		case R.id.btn_subcription2:
			startUpgrade("com.zennenex.app.premium.6months");
			break;
		case R.id.btn_subcription3:
			startUpgrade("com.zennenex.app.premium.1month");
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
		// Any billing error is reported to mTotalMng as no purchase.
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
		// Results go to the billing processor first; super only receives those it did not handle,
		// or all of them when it is null.
		if (mBillingProcessor == null || !mBillingProcessor.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An exception from release only prints a stack trace instead of escaping onDestroy.
		try {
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
		// Defaults of 0 and "USD" are used when no subscription listing was fetched before the
		// purchase callback.
		priceValue = 0;
		currency = "USD";
		if (mProductDetails != null) {
			priceValue = mProductDetails.priceValue;
			currency = mProductDetails.currency;
		}
		// The source is always "popup" here; the callback finishes the screen once the submit
		// completes.
		mTotalMng.startSubmitData(this, priceValue, currency, details, isPurchase, "popup", new IDBCallback() {

			@Override
			public void onAction() {
				backToHome();
			}
		});
	}

	/**
	 * Formats with pattern 0.00, so there are always exactly two decimals and at least one integer
	 * digit, e.g. 0.5 gives "0.50"; the decimal separator follows the default locale. If
	 * formatting throws, the plain float text such as "0.5" is returned instead.
	 */
	public String formatDecimal(float number) {
		String result = "";
		try {
			DecimalFormat moneyFormat;
			moneyFormat = new DecimalFormat("0.00");
			result = moneyFormat.format(number);
		} catch (Exception e) {
			e.printStackTrace();
			result = number + "";
		}
		return result;
	}

}
