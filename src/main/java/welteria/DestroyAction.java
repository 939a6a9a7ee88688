/*
 * Runs the Destroy menu command. It reads the environment's appid and the context name from the
 * selected tree context, builds an API control object for the current session, and passes both to
 * the menu listener's destroy method.
 */
package welteria;

import com.jelastic.api.environment.Control;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.json.JSONException;

class DestroyAction extends Action {
	final JelasticViewMenuListener menuListener;

DestroyAction(JelasticViewMenuListener menuListener) {
	this.menuListener = menuListener;
}

public void run() {
	super.run();
	// Both values stay empty unless the first selected element is a Context whose JSON fields read
	// without error.
	String appid = "";
	String contextname = "";
	
	ISelection is = menuListener.view.treeViewer.getSelection();
	IStructuredSelection selection = (IStructuredSelection) is;
	if (!selection.isEmpty()) {
		Object element = selection.getFirstElement();
		if (element instanceof Context){
			Context context = (Context)element;
			// The appid is kept on the parent environment, not on the context itself.
			Environment environment = context.getParent();
			try {
				appid = environment.getString("appid");
				contextname = context.getString("context");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	try {
		Control env = new Control(appid, JelasticSession.getInstance().getSession());
		env.setServerUrl(JelasticSession.getInstance().getAppURL());
		env.setClientSource("ECLIPSE");	
		// The view state is saved before the job is scheduled.
		menuListener.view.saveState();
		menuListener.destroy(env, contextname);
	} catch (Exception e) {
		e.printStackTrace();
	}
}
}
