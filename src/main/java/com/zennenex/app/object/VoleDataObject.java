/*
 * Mutable holder for four int counts, a long check time, a redirect URL, a download flag and five
 * AdObject ad slots. The constructor fills the counts, the check time and the URL; the flag and ad
 * slots keep their defaults, false and null, until their setters are called. Each getter returns
 * its stored field as is, with no checks or copying.
 */
package com.zennenex.app.object;

public class VoleDataObject
{
	/**
	 * Not set by the constructor, so it reads false until setAllowDownload runs.
	 */
	private boolean	isAllowDownload;

	private int		bottomBannerUpTime;

	private int		numberOfCountPurchaseAd;

	private int		numberOfCountForWatchAd;

	private int		numberOfCountDownloadAd;

	/**
	 * The only long among the numeric values; the other four are ints.
	 */
	private long	popupBannerCheckTime;

	private String	redirectUrl;

	/**
	 * This and the four ad slots below stay null unless set after construction.
	 */
	private AdObject	bottomBanner;
	
	private AdObject	playerBanner;
	
	private AdObject	mainInterstitial;
	
	private AdObject	playerInterstitial;
	
	private AdObject	cellBanner;

	/**
	 * Values are stored as passed, with no range checks, so zero, negative or null arguments are
	 * kept unchanged.
	 */
	public VoleDataObject(int bottomBannerUpTime, int numberOfCountPurchaseAd, int numberOfCountForWatchAd, int numberOfCountDownloadAd,
			long popupBannerCheckTime, String redirectUrl)
	{
		super();
		this.bottomBannerUpTime = bottomBannerUpTime;
		this.numberOfCountPurchaseAd = numberOfCountPurchaseAd;
		this.numberOfCountForWatchAd = numberOfCountForWatchAd;
		this.numberOfCountDownloadAd = numberOfCountDownloadAd;
		this.popupBannerCheckTime = popupBannerCheckTime;
		this.redirectUrl = redirectUrl;
	}

	public int getBottomBannerUpTime()
	{
		return bottomBannerUpTime;
	}
	
	public boolean isAllowDownload()
	{
		return isAllowDownload;
	}
	
	public void setAllowDownload(boolean isAllowDownload)
	{
		this.isAllowDownload = isAllowDownload;
	}

	public void setBottomBannerUpTime(int bottomBannerUpTime)
	{
		this.bottomBannerUpTime = bottomBannerUpTime;
	}

	public int getNumberOfCountPurchaseAd()
	{
		return numberOfCountPurchaseAd;
	}

	public void setNumberOfCountPurchaseAd(int numberOfCountPurchaseAd)
	{
		this.numberOfCountPurchaseAd = numberOfCountPurchaseAd;
	}

	public int getNumberOfCountForWatchAd()
	{
		return numberOfCountForWatchAd;
	}

	public void setNumberOfCountForWatchAd(int numberOfCountForWatchAd)
	{
		this.numberOfCountForWatchAd = numberOfCountForWatchAd;
	}

	public int getNumberOfCountDownloadAd()
	{
		return numberOfCountDownloadAd;
	}

	public void setNumberOfCountDownloadAd(int numberOfCountDownloadAd)
	{
		this.numberOfCountDownloadAd = numberOfCountDownloadAd;
	}

	public long getPopupBannerCheckTime()
	{
		return popupBannerCheckTime;
	}

	public void setPopupBannerCheckTime(long popupBannerCheckTime)
	{
		this.popupBannerCheckTime = popupBannerCheckTime;
	}

	public String getRedirectUrl()
	{
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl)
	{
		this.redirectUrl = redirectUrl;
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
}
