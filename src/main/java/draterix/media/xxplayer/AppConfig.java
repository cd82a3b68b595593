/*
 * Holds app-wide settings as public static fields: the ad placement ids, the app id, the developer
 * store page, the privacy policy address in plain and HTML-anchor form, and the ad switch.
 */
package draterix.media.xxplayer;

public class AppConfig {

	public static String adPlacementIdMain = "YOUR_AD_PLACEMENT_ID_MAIN";

	public static String adPlacementIdBanner = "YOUR_AD_PLACEMENT_ID_BANNER";

	public static String adPlacementIdInterstitial = "YOUR_AD_PLACEMENT_ID_INTERSTITIAL";

	public static String developerUrl = "https://play.google.com/store/apps/developer?id=Example+Studio";
	/**
	 * The anchor's href repeats privacyPolicyUrl, so the two must be edited together.
	 */
	public static String adsByHtmlLink = "<a href='http://privacy.example/2018/01/privacy-policy.html\'>Ads by Example Studio Apps</a>";

	public static String privacyPolicyUrl = "http://privacy.example/2018/01/privacy-policy.html";


	public static String appId = "YOUR_APP_ID";

	/**
	 * Turns the banners and interstitials on or off; BaseActivity.useBuiltInPlayer is the
	 * player setting.
	 */
	public static boolean adsEnabled = true;

}
