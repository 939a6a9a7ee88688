/*
 * UI tests of the environment tree view and its context menu, run against a freshly started local
 * platform server that holds the environments shop and blog. The helpers reach a tree item by its
 * label path and expand parents on the way, as a click would. They then select the item and fire
 * synthetic Show, Selection or DefaultSelection events, so the view's own menu and double-click
 * listeners run. Menu actions run as jobs or open dialogs, so checks poll with waitFor, or wait
 * for named jobs to end, instead of asserting right after the click.
 */
package welteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static welteria.TestSupport.expectError;
import static welteria.TestSupport.page;
import static welteria.TestSupport.sync;
import static welteria.TestSupport.waitFor;

import com.jelastic.api.environment.Control;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.browser.BrowserManager;
import org.eclipse.ui.internal.browser.IBrowserDescriptorWorkingCopy;
import org.eclipse.ui.internal.browser.WebBrowserEditorInput;
import org.junit.Before;
import org.junit.Test;

/** The environment tree and the jobs of its context menu, against the platform stand-in. */
public class ViewTest {
	/**
	 * The shop label adds a display name in parentheses, while blog shows only its host.
	 */
	static final String SHOP = "shop.localhost (Shop)";
	static final String BLOG = "blog.localhost";
	private JelasticView view;

	@Before
	public void openView() throws Exception {
		TestSupport.freshStandIn();
		// Clears the session's log cache for these nodes, so logs fetched by an earlier test don't
		// appear before Get logs runs.
		for (int node : new int[] { 11, 12, 13, 21 }) JelasticSession.getInstance().setLogsCache(node, null);
		view = TestSupport.openView();
	}

	private TreeItem item(String... path) {
		return TestSupport.item(view, path);
	}

	private List<String> labels(String... path) {
		return TestSupport.labels(view, path);
	}

	/** Selects the item at the path (none for an empty path) and opens the context menu. */
	private Menu menu(String... path) {
		TreeItem item = path.length == 0 ? null : item(path);
		return sync(() -> {
			Tree tree = view.treeViewer.getTree();
			// An empty path deselects everything, so the menu offers only what applies with no
			// selection.
			if (item == null) tree.deselectAll(); else tree.setSelection(item);
			// Firing Show lets the view's menu listener fill the menu for the current selection,
			// as it would just before the menu pops up.
			TestSupport.notify(tree.getMenu(), SWT.Show, null);
			return tree.getMenu();
		});
	}

	private List<String> menuLabels(String... path) {
		Menu menu = menu(path);
		return sync(() -> {
			List<String> labels = new ArrayList<String>();
			for (MenuItem item : menu.getItems()) labels.add(item.getText());
			return labels;
		});
	}

	private void click(String label, String... path) {
		Menu menu = menu(path);
		sync(() -> {
			// Only items whose text matches exactly receive a Selection event; an unknown label
			// does nothing, so the test fails later in its wait.
			for (MenuItem item : menu.getItems()) if (item.getText().equals(label)) TestSupport.notify(item, SWT.Selection, null);
			return null;
		});
	}

	private void doubleClick(String... path) {
		TreeItem item = item(path);
		sync(() -> {
			view.treeViewer.getTree().setSelection(item);
			// DefaultSelection carrying the item is how the tree reports a double click.
			TestSupport.notify(view.treeViewer.getTree(), SWT.DefaultSelection, item);
			return null;
		});
	}

	private void waitForJobs(String name) throws InterruptedException {
		// Polls until the job manager holds no job with this name, whether running or waiting.
		waitFor("the job " + name, () -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().equals(name)));
	}

	private int status(String label) {
		// The item's data is an Environment; its status is compared as a number, where 1 is
		// running and 2 is down, as EnvironmentStatus maps them.
		return sync(() -> ((Environment) item(label).getData()).getInt("status"));
	}

	private String editorText(String name) throws Exception {
		waitFor("the editor " + name, () -> Arrays.stream(page().getEditorReferences()).anyMatch(editor -> editor.getName().equals(name)));
		return sync(() -> {
			for (IEditorReference editor : page().getEditorReferences()) {
				// The log editor's input is read back from its storage, so the test sees exactly
				// the text the editor was given.
				if (editor.getName().equals(name)) return new String(((IStorageEditorInput) editor.getEditorInput()).getStorage().getContents().readAllBytes());
			}
			return null;
		});
	}

	@Test
	public void listsEnvironmentsWithNodesFirst() {
		// Blog is expected before shop, and under an environment the nodes folder comes before the
		// contexts.
		assertEquals(Arrays.asList(BLOG, SHOP), labels());
		assertEquals(Arrays.asList("nodes", "ROOT", "admin"), labels(SHOP));
		assertEquals(Arrays.asList("Build box", "MySQL 5", "Tomcat 7"), labels(SHOP, "nodes"));
	}

	@Test
	public void perspectiveShowsTheView() {
		sync(() -> PlatformUI.getWorkbench().showPerspective("WelteRia.perspective", page().getWorkbenchWindow()));
		assertEquals("WelteRia.perspective", sync(() -> page().getPerspective().getId()));
		assertTrue(sync(() -> page().findView("WelteRia.navigationView") != null));
		sync(() -> {
			// Closing the perspective again keeps later tests from running inside it.
			page().closePerspective(page().getPerspective(), false, false);
			return null;
		});
	}

	@Test
	public void menuOffersTheActionsOfTheSelection() {
		// With no selection only Refresh is offered; an environment offers Stop or Start by its
		// status, and contexts and nodes offer their own actions.
		assertEquals(Arrays.asList("Refresh"), menuLabels());
		assertEquals(Arrays.asList("Stop", "Refresh"), menuLabels(SHOP));
		assertEquals(Arrays.asList("Start", "Refresh"), menuLabels(BLOG));
		assertEquals(Arrays.asList("Destroy", "Open in browser", "Open in internal browser"), menuLabels(SHOP, "admin"));
		assertEquals(Arrays.asList("Get logs", "Restart"), menuLabels(SHOP, "nodes", "Tomcat 7"));
	}

	@Test
	public void refreshShowsChangesAndKeepsTheExpansion() throws Exception {
		// Expanding shop first lets the test check that the refresh keeps it expanded.
		labels(SHOP);
		Control control = JelasticSession.getInstance().control("a1", JelasticSession.getInstance().getSession());
		// Removes the context directly on the server, behind the view, so only the Refresh can
		// make it disappear from the tree.
		assertTrue(control.removeApp("admin").isOK());
		click("Refresh");
		waitFor("the refresh", () -> item(SHOP, "admin") == null);
		assertTrue(sync(() -> item(SHOP).getExpanded()));
	}

	@Test
	public void startAndStopChangeTheStatus() throws Exception {
		click("Start", BLOG);
		waitFor("the start", () -> status(BLOG) == 1);
		assertEquals(Arrays.asList("Stop", "Refresh"), menuLabels(BLOG));
		click("Stop", SHOP);
		waitFor("the stop", () -> status(SHOP) == 2);
		assertEquals(Arrays.asList("Start", "Refresh"), menuLabels(SHOP));
	}

	@Test
	public void destroyRemovesTheContext() throws Exception {
		click("Destroy", SHOP, "admin");
		waitFor("the context to go", () -> labels(SHOP).equals(Arrays.asList("nodes", "ROOT")));
	}

	@Test
	public void opensContextsInTheBrowsers() throws Exception {
		click("Open in internal browser", SHOP, "ROOT");
		waitFor("the internal browser", () -> Arrays.stream(page().getEditorReferences()).anyMatch(editor -> {
			try {
				return editor.getEditorInput() instanceof WebBrowserEditorInput
						&& ((WebBrowserEditorInput) editor.getEditorInput()).getURL().toString().equals("http://shop.localhost/");
			} catch (Exception e) {
				return false;
			}
		}));
		// The external browser is a script that writes down the address it is given.
		File script = File.createTempFile("browser", ".sh");
		File opened = new File(script.getPath() + ".url");
		// The script writes its first argument into a file named after itself with .url added,
		// which is the path held in opened.
		Files.writeString(script.toPath(), "#!/bin/sh\necho \"$1\" > \"$0.url\"\n");
		script.setExecutable(true);
		script.deleteOnExit();
		opened.deleteOnExit();
		sync(() -> {
			IBrowserDescriptorWorkingCopy browser = BrowserManager.getInstance().createExternalWebBrowser();
			browser.setName("recorder");
			browser.setLocation(script.getPath());
			// %URL% is replaced by the address, which reaches the script as its first argument.
			browser.setParameters("%URL%");
			// Saving the copy and making it current sends Open in browser to the script instead of
			// a real browser.
			BrowserManager.getInstance().setCurrentWebBrowser(browser.save());
			return null;
		});
		click("Open in browser", SHOP, "admin");
		// The trailing newline comes from echo.
		waitFor("the external browser", () -> opened.exists() && Files.readString(opened.toPath()).equals("http://shop.localhost/admin\n"));
	}

	@Test
	public void getsLogsFromTheMenuAndByDoubleClick() throws Exception {
		click("Get logs", SHOP, "nodes", "Tomcat 7");
		// Get logs adds a keyword folder under the node, with the log files as its children.
		waitFor("the logs", () -> labels(SHOP, "nodes", "Tomcat 7").equals(Arrays.asList("tomcat")));
		assertEquals(Arrays.asList("catalina.out", "localhost.log"), labels(SHOP, "nodes", "Tomcat 7", "tomcat"));
		assertEquals(Arrays.asList("Show logfile"), menuLabels(SHOP, "nodes", "Tomcat 7", "tomcat"));
		doubleClick(SHOP, "nodes", "MySQL 5");
		waitFor("the logs", () -> labels(SHOP, "nodes", "MySQL 5").equals(Arrays.asList("mysql")));
		// Loading one node's logs keeps what was open under the other nodes.
		TreeItem tomcat = item(SHOP, "nodes", "Tomcat 7");
		assertTrue(sync(() -> tomcat.getExpanded() && tomcat.getItem(0).getExpanded()));
		// A keyword without a path has no file of its own to show.
		assertEquals(Arrays.asList(), menuLabels(SHOP, "nodes", "MySQL 5", "mysql"));
		click("Get logs", BLOG, "nodes", "Tomcat 7");
		// For the stopped blog environment, the platform's error text is expected in an error
		// dialog.
		expectError("Environment stopped - unable to load log files");
	}

	@Test
	public void showsLogFilesInAnEditor() throws Exception {
		String catalina = "INFO: Server startup in 1234 ms\nINFO: Deploying ROOT.war\n";
		click("Get logs", SHOP, "nodes", "Tomcat 7");
		waitFor("the logs", () -> labels(SHOP, "nodes", "Tomcat 7").equals(Arrays.asList("tomcat")));
		click("Show logfile", SHOP, "nodes", "Tomcat 7", "tomcat", "catalina.out");
		// The editor is found by its title, which is the file or keyword name followed by a number
		// in parentheses.
		assertEquals(catalina, editorText("catalina.out(11)"));
		click("Show logfile", SHOP, "nodes", "Tomcat 7", "tomcat");
		// Show logfile on the keyword folder opens the same catalina.out text as on the file
		// itself.
		assertEquals(catalina, editorText("tomcat(11)"));
		doubleClick(SHOP, "nodes", "Tomcat 7", "tomcat", "localhost.log");
		// A double click on a file opens it just as Show logfile does.
		assertEquals("INFO: Initializing Spring context\n", editorText("localhost.log(11)"));
	}

	@Test
	public void restartsEachNodeWithItsOwnCall() throws Exception {
		// The stand-in refuses the container call for a plain node and the node call for a vds.
		click("Restart", SHOP, "nodes", "Tomcat 7");
		// Waiting for the restart job to end before the next click keeps the two restarts from
		// overlapping.
		waitForJobs("Restarting...");
		click("Restart", SHOP, "nodes", "Build box");
		waitForJobs("Restarting...");
		// No error dialog means the server accepted the call made for each kind of node.
		assertFalse(TestSupport.hasShell("Error"));
		click("Restart", BLOG, "nodes", "Tomcat 7");
		expectError("Environment stopped - unable to restart");
	}

	@Test
	public void nodeIconsComeFromTheTemplateOrTheDefault() {
		labels(SHOP, "nodes");
		ImageData template = sync(() -> item(SHOP, "nodes", "Tomcat 7").getImage().getImageData());
		// Pixel (8,8) of the template icon is expected to be fully blue and opaque, while the same
		// pixel of the fallback icon is transparent.
		assertEquals(255, template.palette.getRGB(template.getPixel(8, 8)).blue);
		assertEquals(255, template.getAlpha(8, 8));
		ImageData fallback = sync(() -> item(SHOP, "nodes", "Build box").getImage().getImageData());
		assertEquals(0, fallback.getAlpha(8, 8));
		// An icon is made once, not on every refresh, and freed with the view.
		Image icon = sync(() -> item(SHOP, "nodes", "Tomcat 7").getImage());
		sync(() -> {
			// Refreshing the viewer asks for labels and images again, so assertSame shows that the
			// icon is reused.
			view.treeViewer.refresh();
			return null;
		});
		assertSame(icon, sync(() -> item(SHOP, "nodes", "Tomcat 7").getImage()));
		assertTrue(sync(() -> {
			// Hiding the view disposes it, and this is expected to dispose its icons as well.
			page().hideView(view);
			return icon.isDisposed();
		}));
	}
}
