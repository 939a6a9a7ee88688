package welteria;

import com.jelastic.api.Response;
import com.jelastic.api.development.response.ArrayResponse;
import com.jelastic.api.environment.Control;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.json.JSONArray;
import org.json.JSONObject;

import welteria.preferences.PreferenceConstants;

/**
 * The signed-in session of the account in the preference store, with what is loaded through it:
 * the environment list, the node templates and the logs of each node.
 */
public class JelasticSession {
	private static JelasticSession instance;
	private String session;
	private ArrayResponse templates;
	private final EnvironmentList environmentList = new EnvironmentList();
	private final Map<Integer, JSONObject> logsCache = new HashMap<Integer, JSONObject>();

	public static synchronized JelasticSession getInstance() {
		if (instance == null) instance = new JelasticSession();
		return instance;
	}

	public String getSession() {
		return getSession(false);
	}

	/**
	 * Signs in when there is no session yet; null when that fails. With showError the platform's
	 * answer to a failed sign-in is shown to the user.
	 */
	public synchronized String getSession(boolean showError) {
		if (session == null) {
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			Response response = control(getAppid(), null).signIn(store.getString(PreferenceConstants.JELASTIC_LOGIN), store.getString(PreferenceConstants.JELASTIC_PASSWORD));
			if (response.isOK()) session = response.toJSON().optString("session", null);
			else if (showError) showError("Unable to sign in", response.getError());
		}
		return session;
	}

	/**
	 * The templates are dropped too, since they belong to the platform of the session.
	 */
	public synchronized void clearSession() {
		session = null;
		templates = null;
	}

	/**
	 * The platform's URL, from the provider host, or the custom host when no provider is chosen.
	 */
	public String getAppURL() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		String host = store.getString(PreferenceConstants.JELASTIC_HOST);
		if (host.isEmpty()) host = store.getString(PreferenceConstants.JELASTIC_CUSTOM_HOST);
		return "http://" + host + "/";
	}

	public String getAppid() {
		return Activator.getDefault().getPreferenceStore().getString(PreferenceConstants.JELASTIC_APPID);
	}

	public EnvironmentList getEnvironmentList() {
		return environmentList;
	}

	/**
	 * Loaded once; a failed load is answered with no templates and tried again on the next call.
	 */
	public synchronized ArrayResponse getTemplates() {
		if (templates != null) return templates;
		ArrayResponse response = control(getAppid(), getSession()).getTemplates();
		if (response.isOK()) templates = response;
		return response;
	}

	/**
	 * The hosting providers that the preference page offers, from providers.json in the plug-in.
	 */
	public ArrayList<JSONObject> getProviderList() throws IOException {
		ArrayList<JSONObject> providers = new ArrayList<JSONObject>();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("providers.json")) {
			JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < array.length(); i++) providers.add(array.getJSONObject(i));
		}
		return providers;
	}

	public synchronized void setLogsCache(int nodeid, JSONObject logs) {
		logsCache.put(nodeid, logs);
	}

	public synchronized JSONObject getLogsCache(int nodeid) {
		return logsCache.get(nodeid);
	}

	Control control(String appid, String session) {
		Control control = new Control(appid, session);
		control.setServerUrl(getAppURL());
		control.setClientSource("ECLIPSE");
		return control;
	}

	/**
	 * Shows an error on the display thread, the way Node's jobs do.
	 */
	static void showError(final String message, String error) {
		final Status status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, 0, error, null);
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				ErrorDialog.openError(Display.getDefault().getActiveShell(), "Error", message, status);
			}
		});
	}
}
