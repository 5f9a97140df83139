/*
 * Mutable settings holder with no constructor, so every field keeps its Java default until a
 * setter runs: the three int counts at 0, the flags false, the PayPal price 0.0, giftBoxFreq 0,
 * and every reference, including the six AdObject slots and the frequency list, null. It groups
 * those counts, the ad slots, a list of integer frequencies for the cell banner, a redirect URL, a
 * download flag and in-app purchase options, each exposed by one getter and one setter.
 */
package com.zennenex.app.object;

import java.util.ArrayList;

public class SettingObject
{
	/**
	 * Plain int counts with no bounds here, so zero or negative values pass through unchanged.
	 */
	private int						countForButtonClick;

	private int						countForPlayerOpened;

	private int						countForBannerDidLoad;

	private AdObject				bottomBanner;

	private AdObject				playerBanner;

	private AdObject				mainInterstitial;

	private AdObject				playerInterstitial;

	private AdObject				cellBanner;

	/**
	 * Null until set; getCellBannerFreq returns this same list instance rather than a copy.
	 */
	private ArrayList<Integer>		cellBannerFreq;

	/**
	 * Null until set; no URL format is checked.
	 */
	private String					forceRedirectUrl;

	private boolean					allowDownload;

	private boolean					inAppPurchaseEnabled;

	private boolean					inAppPurchaseTypeSubscription;

	/**
	 * Free-form string; nothing here limits it to particular gateway names.
	 */
	private String					inAppPurchaseGateway;

	/**
	 * A float, so a price such as 0.1 is held only approximately.
	 */
	private float					inappPurchasePriceForPaypal;

	private AdObject				giftBoxBanner;

	/**
	 * Held as a long, unlike the int counts above, and 0 until set.
	 */
	private long					giftBoxFreq;

	public boolean isInAppPurchaseEnabled()
	{
		return inAppPurchaseEnabled;
	}

	public void setInAppPurchaseEnabled(boolean inAppPurchaseEnabled)
	{
		this.inAppPurchaseEnabled = inAppPurchaseEnabled;
	}

	public boolean isInAppPurchaseTypeSubscription()
	{
		return inAppPurchaseTypeSubscription;
	}

	public void setInAppPurchaseTypeSubscription(boolean inAppPurchaseTypeSubscription)
	{
		this.inAppPurchaseTypeSubscription = inAppPurchaseTypeSubscription;
	}

	public String getInAppPurchaseGateway()
	{
		return inAppPurchaseGateway;
	}

	public void setInAppPurchaseGateway(String inAppPurchaseGateway)
	{
		this.inAppPurchaseGateway = inAppPurchaseGateway;
	}

	public float getInappPurchasePriceForPaypal()
	{
		return inappPurchasePriceForPaypal;
	}

	public void setInappPurchasePriceForPaypal(float inappPurchasePriceForPaypal)
	{
		this.inappPurchasePriceForPaypal = inappPurchasePriceForPaypal;
	}

	public int getCountForButtonClick()
	{
		return countForButtonClick;
	}

	public void setCountForButtonClick(int countForButtonClick)
	{
		this.countForButtonClick = countForButtonClick;
	}

	public int getCountForPlayerOpened()
	{
		return countForPlayerOpened;
	}

	public void setCountForPlayerOpened(int countForPlayerOpened)
	{
		this.countForPlayerOpened = countForPlayerOpened;
	}

	public int getCountForBannerDidLoad()
	{
		return countForBannerDidLoad;
	}

	public void setCountForBannerDidLoad(int countForBannerDidLoad)
	{
		this.countForBannerDidLoad = countForBannerDidLoad;
	}

	public boolean isAllowDownload()
	{
		return allowDownload;
	}

	public void setAllowDownload(boolean allowDownload)
	{
		this.allowDownload = allowDownload;
	}

	public AdObject getBottomBanner()
	{
		return bottomBanner;
	}

	public void setBottomBanner(AdObject bottomBanner)
	{
		this.bottomBanner = bottomBanner;
	}

	public AdObject getPlayerBanner()
	{
		return playerBanner;
	}

	public void setPlayerBanner(AdObject playerBanner)
	{
		this.playerBanner = playerBanner;
	}

	public AdObject getMainInterstitial()
	{
		return mainInterstitial;
	}

	public void setMainInterstitial(AdObject mainInterstitial)
	{
		this.mainInterstitial = mainInterstitial;
	}

	public AdObject getPlayerInterstitial()
	{
		return playerInterstitial;
	}

	public void setPlayerInterstitial(AdObject playerInterstitial)
	{
		this.playerInterstitial = playerInterstitial;
	}

	public AdObject getCellBanner()
	{
		return cellBanner;
	}

	public void setCellBanner(AdObject cellBanner)
	{
		this.cellBanner = cellBanner;
	}

	public ArrayList<Integer> getCellBannerFreq()
	{
		return cellBannerFreq;
	}

	/**
	 * Keeps the caller's list by reference, so later edits to that list change what
	 * getCellBannerFreq returns.
	 */
	public void setCellBannerFreq(ArrayList<Integer> cellBannerFreq)
	{
		this.cellBannerFreq = cellBannerFreq;
	}

	public String getForceRedirectUrl()
	{
		return forceRedirectUrl;
	}

	public void setForceRedirectUrl(String forceRedirectUrl)
	{
		this.forceRedirectUrl = forceRedirectUrl;
	}

	public AdObject getGiftBoxBanner()
	{
		return giftBoxBanner;
	}

	public void setGiftBoxBanner(AdObject giftBoxBanner)
	{
		this.giftBoxBanner = giftBoxBanner;
	}

	public long getGiftBoxFreq()
	{
		return giftBoxFreq;
	}

	public void setGiftBoxFreq(long giftBoxFreq)
	{
		this.giftBoxFreq = giftBoxFreq;
	}
}
