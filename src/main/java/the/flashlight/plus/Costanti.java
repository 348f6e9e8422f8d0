/*
 * Holds shared settings: rate-dialog odds, ad and analytics identifiers, and the store package
 * name.
 */
package the.flashlight.plus;

public class Costanti {
	public static final int NUMERO_ESECUZIONI_PER_DIALOG = 10;
	
	public static String ADMOB_ID = "YOUR_ADMOB_AD_UNIT_ID";
	
	public static String ANALYTICS_ID = "YOUR_ANALYTICS_ID";
	
	public static String PACKAGE_NAME = "the.flashlight.plus";
}
