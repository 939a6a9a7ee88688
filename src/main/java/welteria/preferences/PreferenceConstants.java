/*
 * Keys under which login, password, provider host, custom host and app id are stored in the
 * plug-in's preference store.
 */
package welteria.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {
	public static final String JELASTIC_LOGIN = "login";
	public static final String JELASTIC_PASSWORD = "password";
	public static final String JELASTIC_HOST = "apphost";
	public static final String JELASTIC_APPID = "appid";
	public static final String JELASTIC_CUSTOM_HOST = "customapphost";
}
