package welteria;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import standin.PlatformServer;
import welteria.preferences.PreferenceConstants;

/**
 * Helpers of the tests, which run off the display thread: the platform stand-in, work on the
 * display thread, and the windows that the plug-in opens.
 */
class TestSupport {
	static final String LOGIN = "dev@example.com";
	static final String PASSWORD = "secret";
	private static PlatformServer server;
	static int port;

	/** A stand-in with the state of its data file on a free port, and no session. */
	static void freshStandIn() throws Exception {
		if (server != null) server.stop();
		server = new PlatformServer(0);
		port = server.getPort();
		sync(() -> {
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			store.setValue(PreferenceConstants.JELASTIC_LOGIN, LOGIN);
			store.setValue(PreferenceConstants.JELASTIC_PASSWORD, PASSWORD);
			store.setValue(PreferenceConstants.JELASTIC_HOST, "");
			store.setValue(PreferenceConstants.JELASTIC_CUSTOM_HOST, "localhost:" + port);
			page().closeAllEditors(false);
			return null;
		});
		JelasticSession.getInstance().clearSession();
	}

	/** Opens the view anew and waits for the environments of the stand-in. */
	static JelasticView openView() throws InterruptedException {
		JelasticView view = sync(() -> {
			IViewPart open = page().findView("WelteRia.navigationView");
			if (open != null) page().hideView(open);
			return (JelasticView) page().showView("WelteRia.navigationView");
		});
		waitFor("the environments", () -> view.treeViewer.getTree().getItemCount() == 2);
		return view;
	}

	/** The item at this label path, expanded on the way as a click would; null when missing. */
	static TreeItem item(JelasticView view, String... path) {
		return sync(() -> {
			TreeItem[] items = view.treeViewer.getTree().getItems();
			TreeItem found = null;
			for (String label : path) {
				if (found != null) items = expand(view, found);
				found = null;
				for (TreeItem item : items) if (label.equals(item.getText())) found = item;
				if (found == null) return null;
			}
			return found;
		});
	}

	/** The labels of the children of the item at this path, or of the top level. */
	static List<String> labels(JelasticView view, String... path) {
		TreeItem parent = path.length == 0 ? null : item(view, path);
		return sync(() -> {
			List<String> labels = new ArrayList<String>();
			for (TreeItem item : parent == null ? view.treeViewer.getTree().getItems() : expand(view, parent)) labels.add(item.getText());
			return labels;
		});
	}

	private static TreeItem[] expand(JelasticView view, TreeItem item) {
		if (item.getItemCount() > 0) {
			notify(view.treeViewer.getTree(), SWT.Expand, item);
			item.setExpanded(true);
		}
		return item.getItems();
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	static <T> T sync(Callable<T> task) {
		AtomicReference<T> result = new AtomicReference<T>();
		Display.getDefault().syncExec(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	static void async(Runnable task) {
		Display.getDefault().asyncExec(task);
	}

	static void waitFor(String what, Callable<Boolean> condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!sync(condition)) {
			if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/** Waits for a visible window with this title. */
	static Shell shell(String title) throws InterruptedException {
		AtomicReference<Shell> found = new AtomicReference<Shell>();
		waitFor("the window " + title, () -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) found.set(shell);
			}
			return found.get() != null;
		});
		return found.get();
	}

	static boolean hasShell(String title) {
		return sync(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) return true;
			}
			return false;
		});
	}

	/** Closes the error dialog and checks that it says the message. */
	static void expectError(String message) throws InterruptedException {
		Shell shell = shell("Error");
		String texts = sync(() -> {
			StringBuilder all = new StringBuilder();
			for (Label label : find(shell, Label.class)) all.append(label.getText()).append('\n');
			shell.close();
			return all.toString();
		});
		assertTrue(texts, texts.contains(message));
	}

	@SuppressWarnings("unchecked")
	static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) found.add((T) child);
			if (child instanceof Composite) found.addAll(find((Composite) child, type));
		}
		return found;
	}

	/** Presses the dialog button with this id, on the display thread. */
	static void press(Shell shell, int id) {
		for (Button button : find(shell, Button.class)) {
			if (Integer.valueOf(id).equals(button.getData())) {
				notify(button, SWT.Selection, null);
				return;
			}
		}
	}

	static void notify(Widget widget, int type, Widget item) {
		Event event = new Event();
		event.item = item;
		widget.notifyListeners(type, event);
	}
}
