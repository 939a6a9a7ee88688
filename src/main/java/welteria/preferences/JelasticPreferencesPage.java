/*
 * Preference page that stores login, password and provider host in the plug-in's preference store.
 * The provider combo is filled from the session's provider list and ends with a "Custom..." entry.
 * That entry's empty value enables the free-text custom host field; choosing a listed provider
 * disables the field and copies that provider's host into it. Login must look like an email
 * address and the password must be non-empty. Value changes, apply and OK each clear the cached
 * session, and OK then requests a new one, keeping the page open if that fails.
 */
package welteria.preferences;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welteria.Activator;
import welteria.JelasticSession;
import welteria.JelasticView;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.json.JSONException;
import org.json.JSONObject;

public class JelasticPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private StringFieldEditor jelasticLogin;
	private StringFieldEditor jelasticCustomHost;
	private PasswordFieldEditor jelasticPassword;
	private ComboFieldEditor jelasticHost;
	private String hostValue;
	/**
	 * Provider entries, each read for its "name" and "host" strings. They are kept so
	 * propertyChange can map a chosen host back to its entry; the field may stay null if loading
	 * fails.
	 */
	ArrayList<JSONObject> providerList;

	public JelasticPreferencesPage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("User-specific settings");
	}

	/**
	 * Creates the field editors. Field editors are abstractions of the common
	 * GUI blocks needed to manipulate various types of preferences. Each field
	 * editor knows how to save and restore itself.
	 */
	public void createFieldEditors() {

		jelasticLogin = new StringFieldEditor(PreferenceConstants.JELASTIC_LOGIN, "&Login:", getFieldEditorParent());
		jelasticPassword = new PasswordFieldEditor(PreferenceConstants.JELASTIC_PASSWORD, "&Password:", getFieldEditorParent());
		boolean makeActive = false;
		
		// get provider list
		try {
			providerList = JelasticSession.getInstance().getProviderList();
			// The array has one extra row for "Custom...". With two providers, rows 0 and 1 hold
			// name/host pairs and row 2 holds "Custom..." with an empty host.
			String[][] entryNamesAndValues = new String[providerList.size() + 1][2];
			for (int i = 0; i < providerList.size(); i++) {
				entryNamesAndValues[i][0] = providerList.get(i).getString("name");
				entryNamesAndValues[i][1] = providerList.get(i).getString("host");
			}
			entryNamesAndValues[providerList.size()][0] = "Custom...";
			entryNamesAndValues[providerList.size()][1] = "";
		    // The custom host defaults to the first provider's host. With an empty list, get(0)
		    // throws and the catch branch shows the disabled placeholder combo instead.
		    hostValue = providerList.get(0).getString("host");
		    		    
			jelasticHost = new ComboFieldEditor(PreferenceConstants.JELASTIC_HOST, "&Provider", entryNamesAndValues, getFieldEditorParent());
	
		} catch (Exception e) {
			e.printStackTrace();
			String [][] entryNamesAndValues = new String[][]{
					{"Can't load provider list", ""}};
			jelasticHost = new ComboFieldEditor(PreferenceConstants.JELASTIC_HOST, "&Host", entryNamesAndValues, getFieldEditorParent());
			jelasticHost.setEnabled(false, getFieldEditorParent());
			// Records the load failure so the custom host field below is enabled, since it is then
			// the only way to enter a host.
			makeActive = true;
		}
		jelasticCustomHost = new StringFieldEditor(PreferenceConstants.JELASTIC_CUSTOM_HOST, "&Custom host:", getFieldEditorParent());
		
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// The custom field is editable only when no provider host is stored or the list failed to
		// load. Choosing "Custom..." stores an empty string.
		if (!store.getString(PreferenceConstants.JELASTIC_HOST).isEmpty() && !makeActive) {
			jelasticCustomHost.setEnabled(false, getFieldEditorParent());
		} else {
			jelasticCustomHost.setEnabled(true, getFieldEditorParent());
		}
		
		addField(jelasticLogin);
		addField(jelasticHost);
		addField(jelasticPassword);		
		addField(jelasticCustomHost);
		jelasticCustomHost.setStringValue(hostValue);
	}
	
	@Override
	protected void checkState() {
		// The superclass marks the page invalid if any field editor is invalid. The email and
		// password checks only run once that passes.
		super.checkState();
		
		if (!isValid()) {
			return;
		}

		// Check email
		if (jelasticLogin.getStringValue().isEmpty()) {
			return;
		}
		String email = jelasticLogin.getStringValue();
		Pattern pattern = Pattern.compile("^(\\w+)([\\-+.\\'][\\w]+)*@(\\w[\\-\\w]*\\.){1,5}([A-Za-z]){2,6}$");
		Matcher matcher = pattern.matcher(email);
		setValid(matcher.matches());

		if (!isValid()) {
			return;
		}
		
		//Check password
		setValid(!jelasticPassword.getStringValue().isEmpty());
	}
		
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		
		if (event.getProperty().equals(FieldEditor.VALUE)) {
			
			// Only login and password edits revalidate the page; a host change does not affect
			// validity.
			if (event.getSource() == jelasticLogin || event.getSource() == jelasticPassword) {
				checkState();
			}
			
			if (event.getSource() == jelasticHost) {				
				// A non-empty value is a listed provider's host; an empty value is the "Custom..."
				// entry.
				if (!event.getNewValue().toString().isEmpty()) {
					JSONObject jsonObj = null;
					jelasticCustomHost.setEnabled(false, getFieldEditorParent());
					
					String host = (String)event.getNewValue();
					if (host == null || host.isEmpty()) {
						return;
					}
					
					try {
						for (JSONObject obj : providerList) {
							
							// Providers are matched by host string. If two providers share a host,
							// the last one in the list wins.
							if (obj.getString("host").compareTo(host) == 0) {
								jsonObj = obj;
							}
						}

						if (jsonObj == null) {
							return;
						}
						
						String customAppHostValue = jsonObj.getString("host");
						jelasticCustomHost.setStringValue(customAppHostValue);
						
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
				}
				else {
					IPreferenceStore store = Activator.getDefault().getPreferenceStore();
					// putValue writes the empty host straight to the store without notifying
					// listeners, then the custom field is unlocked for typing.
					store.putValue(PreferenceConstants.JELASTIC_HOST, "");
					jelasticCustomHost.setEnabled(true, getFieldEditorParent());
				}
			}
			
			// clear current session
			JelasticSession.getInstance().clearSession();
		}
	}

	public void init(IWorkbench workbench) {
	}
	/**
	 * Runs only when a session exists and the view is open. The runnable handed to the background
	 * refresh job switches to the UI thread with asyncExec before resetting the tree input. It
	 * checks the view again there, because the view may have closed in the meantime.
	 */
	private void refreshView() {
		String session = JelasticSession.getInstance().getSession();
		if (session != null) {
			if (JelasticView.instance != null) {
				JelasticSession.getInstance().getEnvironmentList()
				.refreshJob(new Runnable() {
					@Override
					public void run() {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (JelasticView.instance != null) {
									JelasticView.instance.treeViewer.setInput(JelasticSession.getInstance().getEnvironmentList());
								}
							}
						});
					}
				}).schedule();
			}
		}
	}
	@Override
	public void performApply() {
		super.performApply();
		JelasticSession.getInstance().clearSession();
	}
			
	@Override
	public boolean performOk() {
		// Values are saved first, then the cached session is dropped before getSession(true)
		// requests a new one. A failed save or a null session keeps the page open.
		boolean result = super.performOk();		
		JelasticSession.getInstance().clearSession();
		refreshView();
		if (!result || JelasticSession.getInstance().getSession(true) == null) {
			return false;
		}
		
		return true;
	}
}
