/*
 * UI tests of deploying a workspace project through the plug-in's commands and actions. They are
 * driven from the test thread while the dialogs run on the display thread. Each test starts from a
 * freshly started local platform server, a project named webapp holding one page, cleared project
 * preferences and a newly opened view. A command or action is launched asynchronously so that
 * choose and answerContext can answer its modal dialogs. Completion is then checked by polling the
 * view tree, the stored preferences or the server's own environment data.
 */
package welteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static welteria.TestSupport.async;
import static welteria.TestSupport.page;
import static welteria.TestSupport.shell;
import static welteria.TestSupport.sync;
import static welteria.TestSupport.waitFor;

import com.jelastic.api.environment.Control;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.Before;
import org.junit.Test;

import welteria.actions.DeployAction;
import welteria.actions.DeployPreviousAction;

/** Deploy and deploy previous, against the platform stand-in. */
public class DeployTest {
	private IProject project;
	private IEclipsePreferences stored;
	private JelasticView view;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStandIn();
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("webapp");
		// The project lives in the shared workspace and outlives a test, so it is created only on
		// the first run; only its preferences are reset.
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			project.getFile("index.html").create(new ByteArrayInputStream("<p>Hello</p>".getBytes()), true, null);
		}
		// Node of the project preferences where a deploy records the last host, app id, context
		// and project, as the assertions read them back.
		stored = new ProjectScope(project).getNode("WelteRia");
		stored.clear();
		view = TestSupport.openView();
	}

	private void openEditor() {
		sync(() -> IDE.openEditor(page(), project.getFile("index.html"), "org.eclipse.ui.DefaultTextEditor"));
	}

	private void command(String id) {
		// Runs asynchronously because the command opens a modal dialog, and a synchronous call
		// would block the test thread before choose could find it.
		async(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(id, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Picks the row of the list dialog titled Deploy, or cancels it with null; gives its rows. */
	private List<String> choose(String row) throws InterruptedException {
		Shell shell = shell("Deploy");
		return sync(() -> {
			Table table = TestSupport.find(shell, Table.class).get(0);
			List<String> rows = Arrays.stream(table.getItems()).map(item -> item.getText()).toList();
			if (row != null) table.setSelection(rows.indexOf(row));
			// Null cancels, which lets a test read the offered rows without deploying anything.
			TestSupport.press(shell, row == null ? IDialogConstants.CANCEL_ID : IDialogConstants.OK_ID);
			return rows;
		});
	}

	private void answerContext(String context) throws InterruptedException {
		Shell shell = shell("Deploy");
		sync(() -> {
			TestSupport.find(shell, Text.class).get(0).setText(context);
			TestSupport.press(shell, IDialogConstants.OK_ID);
			return null;
		});
	}

	private void waitForContext(String context) throws InterruptedException {
		// A finished deploy shows up as a new child label under the shop environment.
		waitFor("the context " + context, () -> TestSupport.labels(view, ViewTest.SHOP).contains(context));
	}

	@Test
	public void deployCommandDeploysTheProjectOfTheEditor() throws Exception {
		openEditor();
		command("WelteRia.commands.deploy");
		choose("shop.localhost");
		answerContext("webapp");
		waitForContext("webapp");
		assertEquals("shop.localhost", stored.get("deployed_last_host", ""));
		assertEquals("a1", stored.get("deployed_last_appid", ""));
		assertEquals("webapp", stored.get("deployed_last_context", ""));
		assertEquals("webapp", stored.get("deployed_last_project", ""));
	}

	@Test
	public void deployActionAsksForTheProjectWithoutAnEditor() throws Exception {
		// With no editor open, the action asks first for the project and then for the environment,
		// so two choices come before the context.
		async(() -> new DeployAction().run(new Action() {}));
		choose("webapp");
		choose("shop.localhost");
		answerContext("shop");
		waitForContext("shop");
	}

	@Test
	public void deployPreviousRepeatsTheStoredDeployOrAsks() throws Exception {
		openEditor();
		command("WelteRia.commands.deployPrevious");
		// With nothing stored, deploy previous falls back to asking for the environment and lists
		// both.
		assertEquals(Arrays.asList("shop.localhost", "blog.localhost"), choose(null));
		stored.put("deployed_last_host", "shop.localhost");
		stored.put("deployed_last_appid", "a1");
		stored.put("deployed_last_context", "again");
		stored.put("deployed_last_project", "webapp");
		command("WelteRia.commands.deployPrevious");
		// The result is checked in the server's data for app a1, because repeating a stored deploy
		// opens no dialog to answer.
		Control control = JelasticSession.getInstance().control("a1", JelasticSession.getInstance().getSession());
		waitFor("the deploy", () -> control.getEnvs().toJSON().toString().contains("{\"context\":\"again\"}"));
		assertFalse(TestSupport.hasShell("Deploy"));
		sync(() -> page().closeAllEditors(false));
		command("WelteRia.commands.deployPrevious");
		// With the editor closed, deploy previous asks again and starts with the projects, even
		// though a deploy is stored.
		assertEquals(Arrays.asList("webapp"), choose(null));
	}

	@Test
	public void deployPreviousIsEnabledOnlyWithAnActiveEditor() {
		Action action = new Action() {};
		DeployPreviousAction deployPrevious = new DeployPreviousAction();
		// selectionChanged is called on the display thread with an empty selection, so enablement
		// can depend only on whether an editor is active.
		sync(() -> {
			deployPrevious.selectionChanged(action, StructuredSelection.EMPTY);
			return null;
		});
		assertFalse(action.isEnabled());
		openEditor();
		sync(() -> {
			deployPrevious.selectionChanged(action, StructuredSelection.EMPTY);
			return null;
		});
		assertTrue(action.isEnabled());
	}
}
