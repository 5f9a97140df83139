/*
 * Runs the launch screen: it registers push notifications, counts app opens, sends device tags
 * when online and creates the billing processor. Loading starts either from onBillingInitialized
 * when online or from a one-second timer that acts only if the processor is null or billing was
 * already flagged ready; isLoading lets startInit run just once. startInit spins the logo, waits
 * another second, then startLoad fills the shared mTotalMng on a DBTask with settings, cached
 * lists, subscription prices and a popup banner. When that task ends, a server http redirect URL
 * shows a dialog; otherwise goToMainActivity opens MainActivity.
 */
package com.zennenex.app;

import android.animation.Animator;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.zennenex.app.android.iab.v3.BillingProcessor;
import com.zennenex.app.android.iab.v3.PurchaseInfo;
import com.zennenex.app.android.iab.v3.SkuDetails;
import com.zennenex.app.android.iab.v3.TransactionDetails;
import com.zennenex.app.dataMng.LugeSoftNetUtils;
import com.zennenex.app.dataMng.NativeAdsMng;
import com.zennenex.app.gcm.DBNotificationOpenedHandler;
import com.zennenex.app.object.BannerObject;
import com.zennenex.app.object.SettingObject;
import com.zennenex.app.setting.SettingManager;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.task.IDBTaskListener;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.DBListExcuteAction;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.DirectionUtils;
import com.ypyproductions.utils.IOUtils;
import com.ypyproductions.utils.ResolutionUtils;
import com.ypyproductions.utils.ShareActionUtils;
import com.ypyproductions.utils.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONObject;

public class SplashActivity extends DBFragmentActivity implements BillingProcessor.IBillingHandler {

    public static final String TAG = SplashActivity.class.getSimpleName();
    private BillingProcessor mBillingProcessor;
    /**
     * Owns every delayed runnable posted here, so onDestroy and onBillingInitialized can cancel
     * them all in one call.
     */
    private Handler mHandler = new Handler();
    private TextView mTvLoading;
    private ImageView mImgLogo;
    /**
     * Stays false until the user answers the redirect dialog; until then the back key is swallowed
     * without leaving the screen.
     */
    private boolean isPressBack;
    /**
     * Guards startInit, which can be reached from both the timer and onBillingInitialized, so
     * loading starts once.
     */
    private boolean isLoading;
    /**
     * Set by onBillingInitialized; the one-second timer checks it to decide whether billing can be
     * queried.
     */
    private boolean isBillingGoogle;
    /**
     * True while the logo animation runs, so a second request runs its callback at once instead of
     * restarting the animation.
     */
    private boolean isStartAnimation;
    /**
     * Price and currency of the last purchase handed to startSubmitData, defaulting to 0 and USD
     * when no listing is found.
     */
    private double priceValue;
    private String currency;
    /**
     * KEY_TYPES extra from the launching intent, forwarded unchanged to MainActivity when it is
     * not empty.
     */
    private String mTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneSignal.startInit(this).setNotificationOpenedHandler(new DBNotificationOpenedHandler(this)).init();
        setContentView(R.layout.activity_splash);
        mTvLoading = (TextView) findViewById(R.id.tv_loading);
        mImgLogo = (ImageView) findViewById(R.id.img_logo);
        mTvLoading.setTypeface(mTypefaceSologan);
        mTvLoading.setVisibility(View.INVISIBLE);
        Intent mIntent = getIntent();
        if (mIntent != null) {
            mTypes = mIntent.getStringExtra("KEY_TYPES");
        }
        SettingManager.setOnline(this, true);
        // Open counter is read and written back plus one, so each creation of this screen adds
        // exactly one.
        SettingManager.setNumberOpenApp(this, SettingManager.getNumberOpenApp(this) + 1);
        DBLog.setDebug(false);
        // Installation tags are only sent when a connection is present at creation; there is no
        // retry later in this class.
        if (ApplicationUtils.isOnline(this)) {
            startSaveInstallation();
        }
        mBillingProcessor = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        Log.d(TAG, "=========>keyHash=" + ApplicationUtils.getHashKey(this));
        // Fallback when onBillingInitialized has not arrived within a second. With a processor
        // present and billing not yet ready this runnable does nothing, leaving the start to
        // onBillingInitialized.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mBillingProcessor == null) {
                    startInit();
                } else if (isBillingGoogle) {
                    startCheckBilling();
                    startInit();
                }
            }
        }, 1000);
    }

    private void startSaveInstallation() {
        // Queued on the shared action queue so the tag request does not run inline in onCreate.
        DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

            @Override
            public void onAction() {
                try {
                    // Existing tags are fetched first and the new keys are put into that object,
                    // so tags set elsewhere are sent back together with these.
                    OneSignal.getTags(new OneSignal.GetTagsHandler() {

                        @Override
                        public void tagsAvailable(JSONObject tags) {
                            String messsage = tags != null ? tags.toString() : null;
                            DBLog.d(TAG, "========>Tags=" + messsage);
                            try {
                                // A null tag set becomes an empty object so the puts below still
                                // run.
                                if (tags == null) {
                                    tags = new JSONObject();
                                }
                                tags.put("language", Locale.getDefault().getLanguage());
                                tags.put("country", Locale.getDefault().getCountry());
                                String carierName = ApplicationUtils.getCarierName(SplashActivity.this);
                                // Empty carrier names are sent as unknown rather than as an empty
                                // value.
                                if (StringUtils.isEmptyString(carierName)) {
                                    carierName = "unknown";
                                }
                                tags.put("carrierName", carierName);
                                String connectionType = "unknown";
                                NetworkInfo mConnectType = ApplicationUtils.getConnectionType(SplashActivity.this);
                                // Without an active network the connection type stays unknown.
                                if (mConnectType != null) {
                                    connectionType = mConnectType.getTypeName();
                                }
                                tags.put("connectionType", connectionType);
                                tags.put("systemVersion", ApplicationUtils.getAndroidVersion(SplashActivity.this));
                                tags.put("platformType", ApplicationUtils.getDeviceName());
                                // Reports the premium flag as currently stored, which may change
                                // later once startCheckBilling finishes.
                                tags.put("isPurchased", SettingManager.getFullPremium(SplashActivity.this));
                                OneSignal.sendTags(tags);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startLoad() {
        // Makes sure the disk cache folder and a folder named after the package on external
        // storage exist before data is loaded.
        File mFile = IOUtils.getDiskCacheDir(this, "cache");
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        File mFileCache = new File(Environment.getExternalStorageDirectory(), getPackageName());
        if (!mFileCache.exists()) {
            mFileCache.mkdirs();
        }
        DBTask mDBTask = new DBTask(new IDBTaskListener() {
            private SettingObject mSettingObject;

            @Override
            public void onPreExcute() {

            }

            @Override
            public void onDoInBackground() {
                // Settings from the network replace the stored ones only when the call returns an
                // object, so a failed fetch keeps the earlier settings.
                mSettingObject = LugeSoftNetUtils.getSettingObject();
                if (mSettingObject != null) {
                    mTotalMng.setSettingObject(mSettingObject);
                }
                mTotalMng.readGenreData(SplashActivity.this);
                mTotalMng.readDataCountry(SplashActivity.this);
                // Each readCached call loads one cached list, selected by the integer passed.
                mTotalMng.readCached(SplashActivity.this, 1);
                mTotalMng.readCached(SplashActivity.this, 2);
                mTotalMng.readCached(SplashActivity.this, 5);
                mTotalMng.readPlaylistCached(SplashActivity.this);

                // Subscription prices are read for the 12, 6 and 1 month plans; the currency is
                // taken only from the 1 year plan, and a missing listing leaves that price unset.
                if (mBillingProcessor != null) {
                    SkuDetails mProductDetail12 = mBillingProcessor.getSubscriptionListingDetails("com.zennenex.app.premium.1year");
                    if (mProductDetail12 != null) {
                        mTotalMng.setCurrency(mProductDetail12.currency);
                        mTotalMng.setPriceItem12(mProductDetail12.priceValue);
                    }
                    SkuDetails mProductDetail6 = mBillingProcessor.getSubscriptionListingDetails("com.zennenex.app.premium.6months");
                    if (mProductDetail6 != null) {
                        mTotalMng.setPriceItem6(mProductDetail6.priceValue);
                    }
                    SkuDetails mProductDetail1 = mBillingProcessor.getSubscriptionListingDetails("com.zennenex.app.premium.1month");
                    if (mProductDetail1 != null) {
                        mTotalMng.setPriceItem1(mProductDetail1.priceValue);
                    }
                }
                // The first and second values of the device resolution are passed to the banner
                // request.
                int[] mScreeSize = ResolutionUtils.getDeviceResolution(SplashActivity.this);
                BannerObject mBannerObject = LugeSoftNetUtils.getPopupBannerData(SplashActivity.this, mScreeSize[0], mScreeSize[1]);
                if (mBannerObject != null) {
                    // Wraps the server banner HTML with a head that sets a charset, a fixed
                    // non-zoomable viewport and zero body margin, so the page fills the view
                    // without borders.
                    String htmlCode = "<head><meta http-equiv='Content-Type' content='text/html; charset=windows-1254' />"
                            + "<meta name='viewport' content='user-scalable=no, initial-scale=1.0, maximum-scale=1.0'/>"
                            + "<meta name='apple-mobile-web-app-capable' content='yes'/>" + "<style>body{margin:0;padding:0;}</style>"
                            + mBannerObject.getHtmlCode();
                    mBannerObject.setHtmlCode(htmlCode);
                    mTotalMng.setBannerObject(mBannerObject);
                }
            }

            @Override
            public void onPostExcute() {
                // Hides the loading label once the background load has finished, before the
                // redirect check.
                mTvLoading.setVisibility(View.INVISIBLE);
                checkShowDialogUpdateNewVersion();
            }
        });
        mDBTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending timer and startLoad runnables so they cannot run after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        try {
            if (mBillingProcessor != null) {
                // The release is wrapped in a catch so an error while unbinding billing does not
                // stop the teardown.
                mBillingProcessor.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is always consumed; it only closes the screen once the redirect dialog has set
        // isPressBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPressBack) {
                onDestroyData();
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // A billing error marks the user as not purchased.
        mTotalMng.processUpdatePurchase(this, false);
    }

    @Override
    public void onBillingInitialized() {
        DBLog.d(TAG, "=======================>onBillingInitialized");
        isBillingGoogle = true;
        if (ApplicationUtils.isOnline(this)) {
            mHandler.removeCallbacksAndMessages(null);
            startCheckBilling();
            startInit();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    private void startInit() {
        // Repeat calls are ignored once loading has begun.
        if (!isLoading) {
            isLoading = true;
            startAnimationLogo(new IDBCallback() {

                @Override
                public void onAction() {
                    mTvLoading.setVisibility(View.VISIBLE);
                    // Waits one second after the logo animation before loading data.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            startLoad();
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * Only runs when online and a processor exists. It refreshes owned purchases, then checks the
     * one-time premium product first and, if that product has no listing or transaction, tries the
     * 12, 6 and 1 month subscriptions in that order; the first valid one is submitted. If nothing
     * is found the user is marked not purchased.
     */
    private void startCheckBilling() {
        if (ApplicationUtils.isOnline(this) && mBillingProcessor != null) {
            boolean mBillingProcessorLoaded = mBillingProcessor.loadOwnedPurchasesFromGoogle();
            DBLog.d(TAG, "===================>mBillingProcessor=" + mBillingProcessorLoaded);
            if (mBillingProcessorLoaded) {
                SkuDetails mProductDetails = mBillingProcessor.getPurchaseListingDetails("com.zennenex.app.premium");
                if (mProductDetails != null) {
                    DBLog.d(TAG, "===================>Start mProductDetails=" + mProductDetails.productId);
                    TransactionDetails mObject = mBillingProcessor.getPurchaseTransactionDetails("com.zennenex.app.premium");
                    // A premium transaction that exists but is not in the purchased state marks
                    // the user as not purchased and skips the subscription checks.
                    if (mObject != null) {
                        PurchaseInfo mPurchaseInfo = mObject.purchaseInfo;
                        DBLog.d(TAG, "===============>mPurchaseInfo=" + mPurchaseInfo);
                        if (mPurchaseInfo != null) {
                            PurchaseInfo.ResponseData mData = mPurchaseInfo.parseResponseData();
                            DBLog.d(TAG, "===============>mData=" + mData.purchaseState);
                            if (mData.purchaseState == PurchaseInfo.PurchaseState.PurchasedSuccessfully) {
                                startSubmitData(true, mObject, mProductDetails);
                                return;
                            }
                        }
                        mTotalMng.processUpdatePurchase(this, false);
                        return;
                    }
                }
                // Each call submits and returns true on a valid plan, so shorter plans are only
                // checked when longer ones fail.
                boolean oneYear = checkSubcriptionInfo("com.zennenex.app.premium.1year", 12);
                if (!oneYear) {
                    boolean sixMonth = checkSubcriptionInfo("com.zennenex.app.premium.6months", 6);
                    if (!sixMonth) {
                        boolean onMonth = checkSubcriptionInfo("com.zennenex.app.premium.1month", 1);
                        if (!onMonth) {
                            mTotalMng.processUpdatePurchase(this, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the plan has a listing, a transaction, a purchased state and a
     * purchase date still inside its period; in that case it has already submitted the purchase,
     * so callers must stop checking other plans.
     */
    public boolean checkSubcriptionInfo(String productId, int month) {
        SkuDetails mProductDetails = mBillingProcessor.getSubscriptionListingDetails(productId);
        if (mProductDetails != null) {
            // for Subcription
            TransactionDetails mSubCriptionInfo = mBillingProcessor.getSubscriptionTransactionDetails(productId);
            if (mSubCriptionInfo != null) {
                PurchaseInfo mPurchaseInfo = mSubCriptionInfo.purchaseInfo;
                if (mPurchaseInfo != null) {
                    PurchaseInfo.ResponseData mData = mPurchaseInfo.parseResponseData();
                    if (mData.purchaseState == PurchaseInfo.PurchaseState.PurchasedSuccessfully) {
                        DBLog.d(TAG, "===============>purchaseTime=" + mData.purchaseTime);
                        boolean valiDate = checkValidPurchaseDate(mSubCriptionInfo.purchaseTime, month);
                        DBLog.d(TAG, "===============>valiDate=" + valiDate);
                        if (valiDate) {
                            startSubmitData(true, mSubCriptionInfo, mProductDetails);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts whole calendar days between the purchase and today at midnight, treating each month
     * as 30 days. For month 6 the limit is 180: a purchase 180 days ago is valid, 181 days ago is
     * not. A null date is invalid.
     */
    public boolean checkValidPurchaseDate(Date mDate, int month) {
        if (mDate != null) {
            DateTime mCurrentDate = new DateTime();
            DateTime mPurchaseDate = new DateTime(mDate.getTime());
            int deltaDays = Days.daysBetween(mPurchaseDate.withTimeAtStartOfDay(), mCurrentDate.withTimeAtStartOfDay()).getDays();
            DBLog.d(TAG, "=============>Purchase Date deltaDays=" + deltaDays);
            if (deltaDays <= (month * 30)) {// valid
                return true;
            }
        }
        return false;
    }

    /**
     * The listing price and currency override the 0 and USD defaults; the check_again_premium
     * label is passed so the submit can be told apart from a new purchase.
     */
    private void startSubmitData(boolean isPurchase, TransactionDetails transactionDetails, SkuDetails mProductDetails) {
        priceValue = 0;
        currency = "USD";
        if (mProductDetails != null) {
            priceValue = mProductDetails.priceValue;
            currency = mProductDetails.currency;
        }
        mTotalMng.startSubmitData(this, priceValue, currency, transactionDetails, isPurchase, "check_again_premium", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the result first; only results it does not handle go to the
        // superclass.
        if (mBillingProcessor != null) {
            if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void startAnimationLogo(final IDBCallback mCallback) {
        if (!isStartAnimation) {
            isStartAnimation = true;
            // Starts the logo turned half a turn about its vertical axis and decelerates it back
            // to face front over 1200 ms.
            mImgLogo.setRotationY(-180f);
            final DecelerateInterpolator mInterpolator = new DecelerateInterpolator();
            ViewPropertyAnimator mAnimator = mImgLogo.animate().rotationY(0).setDuration(1200).setInterpolator(mInterpolator);
            mAnimator.setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // The flag is cleared and the callback runs whether the animation ends or is
                    // cancelled, so loading goes on in both cases.
                    isStartAnimation = false;
                    if (mCallback != null) {
                        mCallback.onAction();
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                    isStartAnimation = false;
                    if (mCallback != null) {
                        mCallback.onAction();
                    }
                }
            });
            mAnimator.start();
        } else {
            // If an animation is already running, the callback runs at once without waiting for
            // it.
            if (mCallback != null) {
                mCallback.onAction();
            }
        }
    }

    public void goToMainActivity() {
        // Native ads start loading with the application context before the switch, so the request
        // does not depend on this screen.
        NativeAdsMng.getInstance().startLoadAd(getApplicationContext());
        Intent mIntent = new Intent(this, MainActivity.class);
        if (!StringUtils.isEmptyString(mTypes)) {
            mIntent.putExtra("KEY_TYPES", mTypes);
        }
        // The final true argument is passed to the transition helper together with the slide
        // animations.
        DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, mIntent);
    }

    private void checkShowDialogUpdateNewVersion() {
        SettingObject mVoleDataObject = mTotalMng.getSettingObject();
        if (mVoleDataObject != null) {
            final String ridirectUrl = mVoleDataObject.getForceRedirectUrl();
            // Only a non-empty URL starting with http (which includes https) shows the redirect
            // dialog; any other value goes straight to the main screen.
            if (!StringUtils.isEmptyString(ridirectUrl) && ridirectUrl.startsWith("http")) {
                showFullDialog(R.string.title_info, R.string.info_ridirect_url, R.string.title_ok, R.string.title_cancel, new IDBCallback() {

                    @Override
                    public void onAction() {
                        // Accepting opens the URL and stays on this screen, now letting back close
                        // it.
                        isPressBack = true;
                        ShareActionUtils.goToUrl(SplashActivity.this, ridirectUrl);
                    }
                }, new IDBCallback() {

                    @Override
                    public void onAction() {
                        // Declining clears data and closes the app's launch screen without opening
                        // the main screen.
                        isPressBack = true;
                        onDestroyData();
                        finish();
                    }
                });
                // Returns so the main screen is not opened while the redirect dialog is shown.
                return;
            }
        }
        goToMainActivity();
    }
}
