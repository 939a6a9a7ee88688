/*
 * Opens the selected context's site in a workbench browser with a location bar. The URL is built
 * in the same way as for the external browser: the environment's domain plus the context name,
 * over http.
 */
package welteria;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.json.JSONException;

class OpenInInternalBrowserAction extends Action {
	final JelasticViewMenuListener menuListener;

OpenInInternalBrowserAction(JelasticViewMenuListener menuListener) {
	this.menuListener = menuListener;
}

public void run() {
	super.run();
	ISelection is = menuListener.view.treeViewer.getSelection();
	IStructuredSelection selection = (IStructuredSelection) is;
	// This stays empty unless the first selection is a Context whose fields read without error.
	String hostnameWithContext = "";
	if (!selection.isEmpty()) {
		Object obj = selection.getFirstElement();
		if (obj instanceof Context) {
			Context context = (Context) obj;
			try {
				String contextName = "ROOT".equals(context.getString("context")) ? "" : context.getString("context");
				hostnameWithContext = context.getParent().getString("domain") + "/" + contextName;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	try {
		IWorkbenchBrowserSupport browserSupport = Activator.getDefault().getWorkbench().getBrowserSupport();
		// The host and context string is passed as the browser name, and "Browser window" as the
		// tooltip. The style adds a location bar.
		IWebBrowser browser = browserSupport.createBrowser(IWorkbenchBrowserSupport.LOCATION_BAR, null, hostnameWithContext, "Browser window");
		URL url = new URL("http://" + hostnameWithContext);
		browser.openURL(url);
	} catch (PartInitException e) {
		e.printStackTrace();
	} catch (MalformedURLException e1) {
		e1.printStackTrace();
	}
}
}
