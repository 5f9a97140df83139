/*
 * Drives the settings screen: the app version, a premium upsell section built from a string array,
 * a rate-the-app row, and Facebook like, share, send and invite controls. The saved Facebook id
 * decides whether the login button or the avatar and name block is shown. Login runs through the
 * Facebook SDK: the callback registered on the login button fetches the user's profile with a
 * Graph request, stores id, name and email through SettingManager, and refreshes the social block.
 * It then queues a job that merges the profile into the device's OneSignal tags. Activity results
 * must reach the CallbackManager created in onCreate for that callback to fire.
 */
package com.zennenex.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.SendButton;
import com.facebook.share.widget.ShareButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.onesignal.OneSignal;
import com.zennenex.app.MainActivity;
import com.zennenex.app.R;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.object.SettingObject;
import com.zennenex.app.playerservice.IMusicConstant;
import com.zennenex.app.setting.SettingManager;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.DBListExcuteAction;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.ShareActionUtils;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class FragmentSettingHome extends DBFragment implements IVoleMusicConstants,
		IMusicConstant, View.OnClickListener {
	public static final String TAG = FragmentSettingHome.class.getSimpleName();
	private MainActivity mContext;
	private DisplayImageOptions mImgOptions;
	private ImageView mImgAvatar;
	/**
	 * Created in onCreate and given every activity result by onActivityResult, which is how the
	 * login callback receives its outcome.
	 */
	private CallbackManager callbackManager;
	private TextView mTvNameFB;
	/**
	 * Read permissions passed to logInWithReadPermissions on each login tap.
	 */
	private ArrayList<String> mListPermission;
	/**
	 * Set on the first login tap so the login button's callback is registered once, not once per
	 * click.
	 */
	private boolean isRegister;
	private ShareButton mBtnShare;
	private SendButton mSendButton;

	/**
	 * Set in onPause and consumed in onResume, so the premium check reruns only when coming back
	 * from a pause, not on the first resume.
	 */
	private boolean isPausing;
	private LinearLayout mLayoutPremium;

	private LinearLayout mLayoutPremiumInfo;
	private LikeView mBtnLike;
	private RelativeLayout mLayoutSocialInfo;
	private LoginButton mBtnLogin;
	private ImageView mImgIndicator;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting_home, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void findView() {
		mContext = (MainActivity) getActivity();
		// Avatar options: keep the previous bitmap, show the default music icon while loading,
		// round the corners, and cache in memory and on disk.
		mImgOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.showImageOnLoading(R.drawable.ic_music_default)
				.displayer(new RoundedBitmapDisplayer(1000)).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		TextView mTvVersion = (TextView) mRootView.findViewById(R.id.tv_version);
		mTvVersion.setText(String.format(getString(R.string.info_version_format),
				ApplicationUtils.getVersionName(mContext)));
		mTvVersion.setTypeface(mContext.mTypefaceNormal);
		mTvNameFB = (TextView) mRootView.findViewById(R.id.tv_name_fb);
		mTvNameFB.setTypeface(mContext.mTypefaceBold);
		mImgAvatar = (ImageView) mRootView.findViewById(R.id.img_avatar);
		TextView mTvAppName = (TextView) mRootView.findViewById(R.id.tv_appname);
		mTvAppName.setTypeface(mContext.mTypefaceNormal);

		TextView mTvRateUs = (TextView) mRootView.findViewById(R.id.tv_rate_us);
		mTvRateUs.setTypeface(mContext.mTypefaceNormal);
		TextView mTvShare = (TextView) mRootView.findViewById(R.id.tv_share);
		mTvShare.setTypeface(mContext.mTypefaceNormal);

		TextView mTvPreTitle = (TextView) mRootView.findViewById(R.id.tv_header_pre);
		mTvPreTitle.setTypeface(mContext.mTypefaceNormal);
		mImgIndicator=(ImageView) mRootView.findViewById(R.id.img_indicator);
		// Chevron once the app has been rated, red error icon until then; the rate branch of
		// onClick repeats this after a rating.
		mImgIndicator.setImageResource(SettingManager.getRateApp(mContext)?R.drawable.ic_chevron_right_grey600_36dp:R.drawable.ic_error_red_36dp);
		mLayoutPremium = (LinearLayout) mRootView.findViewById(R.id.layout_premium);
		mLayoutPremiumInfo = (LinearLayout) mRootView.findViewById(R.id.layout_info);
		mLayoutSocialInfo = (RelativeLayout) mRootView.findViewById(R.id.layout_social);
		Button mBtnUpgrade = (Button) mRootView.findViewById(R.id.btn_upgrade);
		mBtnUpgrade.setTypeface(mContext.mTypefaceNormal);
		mBtnUpgrade.setOnClickListener(this);

		mRootView.findViewById(R.id.layout_rate_me).setOnClickListener(this);
		mRootView.findViewById(R.id.layout_share).setOnClickListener(this);
		mBtnLogin = (LoginButton) mRootView.findViewById(R.id.login_button);
		mBtnLogin.setOnClickListener(this);
		mBtnLike = (LikeView) mRootView.findViewById(R.id.btn_like);
		mBtnLike.setLikeViewStyle(LikeView.Style.BUTTON);
		mBtnShare = (ShareButton) mRootView.findViewById(R.id.btn_share);
		mSendButton = (SendButton) mRootView.findViewById(R.id.btn_send);
		// These setup calls use the views looked up above, so they must stay after the lookups.
		checkPremium();
		setUpInfoPremium();
		updateInfoOfSocial();
		setLikeContent();
		setUpShareContent();
		setUpInviteContent();
		// Public profile, email and birthday are requested because the Graph response fields read
		// after login include email and birthday.
		mListPermission = new ArrayList<String>();
		mListPermission.add("public_profile");
		mListPermission.add("email");
		mListPermission.add("user_birthday");
	}

	/**
	 * Hidden for full-premium users; otherwise shown only when the setting object exists and
	 * enables in-app purchase, so a null setting object also hides it.
	 */
	public void checkPremium() {
		if (SettingManager.getFullPremium(mContext)) {
			mLayoutPremium.setVisibility(View.GONE);
		} else {
			SettingObject mSettingObject = mContext.mTotalMng.getSettingObject();
			if (mSettingObject != null) {
				if (mSettingObject.isInAppPurchaseEnabled()) {
					mLayoutPremium.setVisibility(View.VISIBLE);
				} else {
					mLayoutPremium.setVisibility(View.GONE);
				}
			} else {
				mLayoutPremium.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * An empty stored Facebook id means logged out: show the login button and hide the avatar and
	 * name block. Otherwise load the avatar from the Graph picture address built from that id and
	 * show the stored name.
	 */
	private void updateInfoOfSocial() {
		if (StringUtils.isEmptyString(SettingManager.getFBId(mContext))) {
			mLayoutSocialInfo.setVisibility(View.GONE);
			mBtnLogin.setVisibility(View.VISIBLE);
		} else {
			mLayoutSocialInfo.setVisibility(View.VISIBLE);
			mBtnLogin.setVisibility(View.GONE);
			String uri = String.format(
					"https://graph.facebook.com/%1$s/picture?type=large",
					SettingManager.getFBId(mContext));
			ImageLoader.getInstance().displayImage(uri, mImgAvatar, mImgOptions);
			mTvNameFB.setText(SettingManager.getFBName(mContext));
		}
	}

	/**
	 * Share button content: app name as title, share text as description, plus the app link.
	 */
	private void setUpShareContent() {
		ShareLinkContent mContent = new ShareLinkContent.Builder()
				.setContentDescription(getString(R.string.info_share))
				.setContentTitle(getString(R.string.app_name))
				.setContentUrl(
						Uri.parse("https://fb.me/YOUR_APP_LINK_ID"))
				.build();
		mBtnShare.setShareContent(mContent);
	}

	/**
	 * Same title, text and link as the share button plus a preview image, attached to the send
	 * button.
	 */
	private void setUpInviteContent() {
		ShareLinkContent mContent = new ShareLinkContent.Builder()
				.setContentDescription(getString(R.string.info_share))
				.setImageUrl(
						Uri.parse("https://cdn.example/images/app_preview.png"))
				.setContentTitle(getString(R.string.app_name))
				.setContentUrl(
						Uri.parse("https://fb.me/YOUR_APP_LINK_ID"))
				.build();
		mSendButton.setShareContent(mContent);
	}

	private void setLikeContent() {
		mBtnLike.setObjectIdAndType(
				"https://www.facebook.com/examplepage", LikeView.ObjectType.PAGE);
	}

	/**
	 * Appends one row per entry of the premium string array, so an empty array adds nothing and
	 * each call adds a full set of rows.
	 */
	private void setUpInfoPremium() {
		String[] mListInfos = getResources().getStringArray(R.array.list_premium);
		for (String mStr : mListInfos) {
			RelativeLayout mLayout = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.item_premium_info, null);
			TextView mTvInfo = (TextView) mLayout.findViewById(R.id.tv_info);
			mTvInfo.setTypeface(mContext.mTypefaceLight);
			mTvInfo.setText(mStr);
			// Parameters are set here because the row was inflated without a parent, so its root's
			// own layout parameters were not applied.
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayoutPremiumInfo.addView(mLayout, mLayoutParams);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImgOptions = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		isPausing = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Premium visibility is rechecked so it reflects any change to the full-premium flag made
		// while paused.
		if (isPausing) {
			isPausing = false;
			checkPremium();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_upgrade:
				mContext.startBuy();
			break;
			case R.id.login_button:
				loginWithFB();
			break;
			// Counts the click, logs a Facebook rate event, opens the store page for this package,
			// then marks the app as rated and refreshes the activity's warning and the indicator.
			case R.id.layout_rate_me:
				mContext.increaseButtonClick();
				AppEventsLogger mAppEventsLogger = AppEventsLogger.newLogger(mContext);
				mAppEventsLogger.logEvent("fb_mobile_rate");
				String urlApp = String.format(
						"https://play.google.com/store/apps/details?id=%1$s",
						mContext.getPackageName());
				ShareActionUtils.goToUrl(mContext, urlApp);
				SettingManager.setRateApp(mContext, true);
				mContext.checkHideWarning();
				mImgIndicator.setImageResource(SettingManager.getRateApp(mContext)?R.drawable.ic_chevron_right_grey600_36dp:R.drawable.ic_error_red_36dp);
			break;
			case R.id.layout_share:
				fbInvite();
			break;
		}
	}

	/**
	 * Shows the Facebook app invite dialog with the app link and preview image; when the dialog
	 * cannot be shown the tap does nothing.
	 */
	private void fbInvite() {
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
					.setPreviewImageUrl(
							"https://cdn.example/images/app_preview.png")
					.build();
			AppInviteDialog.show(this, content);
		}
	}

	private void loginWithFB() {
		if (!isRegister) {
			isRegister = true;
			mBtnLogin.registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {

						@Override
						public void onSuccess(LoginResult loginResult) {
							// The token is taken from the SDK's current token, not from the
							// result. The login button hides at once, but the social block updates
							// only after the profile request completes.
							if (loginResult != null) {
								final AccessToken accessToken = AccessToken
										.getCurrentAccessToken();
								mBtnLogin.setVisibility(View.GONE);
								GraphRequest request = GraphRequest
										.newMeRequest(
												accessToken,
												new GraphRequest.GraphJSONObjectCallback() {
													@Override
													public void onCompleted(
															JSONObject object,
															GraphResponse response) {
														// optString returns an empty string for a missing
														// field, so each value read here is non-null.
														String name = object
																.optString("name");
														String fbId = object
																.optString("id");
														String email = object
																.optString("email");
														String birthday = object.optString("birthday");
														String gender = object.optString("gender");
														String firstName = object.optString("first_name");
														String lastname = object.optString("last_name");
														// A name that StringUtils.isNumber accepts is
														// replaced by the unknown-user title.
														if (StringUtils.isNumber(name)) {
															name = getString(R.string.title_unknown);
														}
														// Fall back to a synthetic address when no usable email is returned
														if (StringUtils.isNumber(email)) {
															email = "fb_" + fbId + "@users.example";
														}
														// Id, name and email are saved before
														// updateInfoOfSocial, which reads the id and name
														// back from SettingManager.
														SettingManager.setFBEmail(mContext, email);
														SettingManager.setFBId(mContext, fbId);
														SettingManager.setFBName(mContext, name);
														updateInfoOfSocial();
														startSubmitInfoToOneSignal(fbId,name,email,firstName,lastname,birthday,gender);
													}
												});
										// Sends the profile request asynchronously; onSuccess
										// returns before the profile arrives.
										request.executeAsync();
									}
								}

								@Override
								public void onCancel() {
									// Cancel and error both show the same long toast and leave the
									// login button visible.
									mContext.showToastWithLongTime(R.string.info_login_error);
								}

								@Override
								public void onError(FacebookException error) {
									mContext.showToastWithLongTime(R.string.info_login_error);
								}
							});
				}
				// Runs on every tap, whether or not the callback was just registered; the result
				// comes back through onActivityResult.
				LoginManager.getInstance().logInWithReadPermissions(this,
						mListPermission);

			}

			/**
			 * Queues a job that reads the device's current OneSignal tags, overwrites the profile
			 * keys on them and sends the whole set back, so keys not written here are sent back
			 * unchanged.
			 */
			public void startSubmitInfoToOneSignal(final String userId,final String username, final String email, final String firstName,final String lastName,final String birthday,final String gender) {
				DBListExcuteAction.getInstance().queueAction(new IDBCallback() {
					@Override
					public void onAction() {
						OneSignal.getTags(new OneSignal.GetTagsHandler() {
							@SuppressWarnings("deprecation")
							@Override
							public void tagsAvailable(JSONObject allKeysAndValues) {
								DBLog.d(TAG, "========>Tags=" + (allKeysAndValues != null?allKeysAndValues.toString():null));
								try {
									// A null tag set becomes an empty object so the profile keys
									// can still be sent.
									if(allKeysAndValues == null){
										allKeysAndValues = new JSONObject();
									}
									allKeysAndValues.put("facebookID", userId);
									allKeysAndValues.put("email", email);
									allKeysAndValues.put("pictureURL", String.format("https://graph.facebook.com/%1$s/picture?type=large",userId));
									// An empty name, first name, last name or birthday is sent as
									// an empty string; gender is sent as given.
									allKeysAndValues.put("name", StringUtils.isEmptyString(username)?"":username);
									allKeysAndValues.put("first_name", StringUtils.isEmptyString(firstName)?"":firstName);
									allKeysAndValues.put("last_name", StringUtils.isEmptyString(lastName)?"":lastName);
									allKeysAndValues.put("birthday", StringUtils.isEmptyString(birthday)?"":birthday);
									allKeysAndValues.put("gender", gender);
									allKeysAndValues.put("language", Locale.getDefault().getLanguage());
									allKeysAndValues.put("country", Locale.getDefault().getCountry());		
									// The purchase flag is read when the tags arrive, not when
									// login finished.
									allKeysAndValues.put("isPurchased",SettingManager.getFullPremium(mContext));
									OneSignal.sendTags(allKeysAndValues);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			
					}
				});

			}

			/**
			 * Forwards every result to the CallbackManager; without this the Facebook login
			 * callback would never see the login outcome.
			 */
			@Override
			public void onActivityResult(int requestCode, int responseCode,
					Intent intent) {
				super.onActivityResult(requestCode, responseCode, intent);
				if (callbackManager != null)
					callbackManager.onActivityResult(requestCode, responseCode,
							intent);
			}

		}
