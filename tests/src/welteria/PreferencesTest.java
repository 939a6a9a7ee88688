/*
 * UI tests of the plug-in's preference page. The page is opened without blocking through
 * PreferencesUtil, so the test thread can fill its fields and read its validity while the dialog
 * stays up. Each field change is made in code and followed by a synthetic KeyUp or Selection
 * event, so that listeners hooked to those events see it. Each test starts from a freshly started
 * local server whose address is stored as the custom host. Any dialog left open is closed after
 * the test.
 */
package welteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static welteria.TestSupport.sync;
import static welteria.TestSupport.waitFor;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import welteria.preferences.PreferenceConstants;

/** The preference page, against the platform stand-in. */
public class PreferencesTest {
	private PreferenceDialog dialog;
	private Composite page;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStandIn();
	}

	@After
	public void close() {
		if (dialog != null) sync(() -> dialog.close());
	}

	private void open() {
		dialog = sync(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "WelteRia.preferences", null, null);
			// Without this, open would run the modal loop and the sync call would never return.
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog;
		});
		// The selected page's control is the root in which text and chooseProvider search for
		// widgets.
		page = sync(() -> (Composite) ((IPreferencePage) dialog.getSelectedPage()).getControl());
	}

	/** The login, password and custom host fields. */
	private Text text(int index) {
		// Index 0 is the login, 1 the password and 2 the custom host, in the depth-first order in
		// which find walks the widgets.
		return sync(() -> TestSupport.find(page, Text.class).get(index));
	}

	private void type(int field, String value) {
		Text text = text(field);
		sync(() -> {
			text.setText(value);
			TestSupport.notify(text, SWT.KeyUp, null);
			return null;
		});
	}

	private void chooseProvider(String name) {
		sync(() -> {
			Combo combo = TestSupport.find(page, Combo.class).get(0);
			combo.select(Arrays.asList(combo.getItems()).indexOf(name));
			TestSupport.notify(combo, SWT.Selection, null);
			return null;
		});
	}

	private boolean valid() {
		return sync(() -> ((IPreferencePage) dialog.getSelectedPage()).isValid());
	}

	@Test
	public void listsThePageWithTheProviders() {
		assertNotNull(PlatformUI.getWorkbench().getPreferenceManager().find("WelteRia.preferences"));
		open();
		List<String> providers = sync(() -> Arrays.asList(TestSupport.find(page, Combo.class).get(0).getItems()));
		assertEquals(Arrays.asList("Local platform stand-in", "Custom..."), providers);
	}

	@Test
	public void acceptsOnlyAnEmailLoginAndAPassword() {
		open();
		// A login without the form of an email address is expected to make the page invalid.
		type(0, "developer");
		assertFalse(valid());
		type(0, TestSupport.LOGIN);
		assertTrue(valid());
		type(1, "");
		assertFalse(valid());
		type(1, "secret");
		assertTrue(valid());
	}

	@Test
	public void providerFillsTheHostAndCustomFreesIt() {
		open();
		chooseProvider("Local platform stand-in");
		// A listed provider fills in the host field and disables it, and Custom re-enables it for
		// typing.
		assertEquals("localhost:8181", sync(() -> text(2).getText()));
		assertFalse(sync(() -> text(2).getEnabled()));
		chooseProvider("Custom...");
		assertTrue(sync(() -> text(2).getEnabled()));
	}

	@Test
	public void okSignsInAndRefreshesTheView() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// A different stored login and an emptied tree let the test see that OK both saves the new
		// login and loads the environments again.
		store.setValue(PreferenceConstants.JELASTIC_LOGIN, "nobody@example.com");
		JelasticView view = sync(() -> (JelasticView) TestSupport.page().showView("WelteRia.navigationView"));
		sync(() -> {
			view.treeViewer.setInput(null);
			return null;
		});
		open();
		type(0, TestSupport.LOGIN);
		chooseProvider("Custom...");
		// Address of the server started for this test.
		type(2, "localhost:" + TestSupport.port);
		sync(() -> {
			TestSupport.press(dialog.getShell(), IDialogConstants.OK_ID);
			return null;
		});
		assertEquals(TestSupport.LOGIN, store.getString(PreferenceConstants.JELASTIC_LOGIN));
		// A null shell means the dialog closed after OK.
		assertTrue(sync(() -> dialog.getShell() == null));
		waitFor("the environments", () -> view.treeViewer.getTree().getItemCount() == 2);
	}

	@Test
	public void okWithAWrongPasswordShowsThePlatformsError() throws Exception {
		open();
		type(1, "wrong");
		// Pressed asynchronously because the error dialog is modal and would block a synchronous
		// call until expectError closes it.
		TestSupport.async(() -> TestSupport.press(dialog.getShell(), IDialogConstants.OK_ID));
		TestSupport.expectError("Wrong login or password");
		// OK is enabled again once the dialog has decided to stay open.
		waitFor("the page to stay open", () -> TestSupport.find(dialog.getShell(), Button.class).stream()
				.anyMatch(button -> Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()) && button.isEnabled()));
	}
}
