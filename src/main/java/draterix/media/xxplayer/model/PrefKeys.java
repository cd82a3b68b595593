/*
 * Holds the string keys under which two preference values are stored.
 */
package draterix.media.xxplayer.model;

public class PrefKeys {
	public static String  searchOrdersKey 		= "PREF_SEARCH_ORDERS";
	public static String lastOpenedPageKey = "PREF_LAST_OPSEN_PAGE";
	
}
