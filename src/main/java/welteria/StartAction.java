/*
 * Runs the Start menu command. It reads the selected environment's appid, builds an API control
 * object for the current session, and has the menu listener schedule a start job.
 */
package welteria;

import com.jelastic.api.environment.Control;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.json.JSONException;

class StartAction extends Action {
	final JelasticViewMenuListener menuListener;

StartAction(JelasticViewMenuListener menuListener) {
	this.menuListener = menuListener;
}

public void run() {
	super.run();
	// This stays empty unless the first selection is an Environment with a readable appid.
	String appid = "";
	
	ISelection is = menuListener.view.treeViewer.getSelection();
	IStructuredSelection selection = (IStructuredSelection) is;
	if (!selection.isEmpty()) {
		Object element = selection.getFirstElement();
		if (element instanceof Environment){
			Environment environment = (Environment)element;
			try {
				appid = environment.getString("appid");	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	try {
		// The session lookup can throw, which is printed, and then no job is scheduled.
		Control env = new Control(appid, JelasticSession.getInstance().getSession());
		env.setServerUrl(JelasticSession.getInstance().getAppURL());
		env.setClientSource("ECLIPSE");	
		// The view state is saved before the job is scheduled.
		menuListener.view.saveState();
		menuListener.start(env);
	} catch (Exception e) {
		e.printStackTrace();
	}

}
}
