/*
 * Builds a Jelastic Control client for the environment selected in the tree and passes it to the
 * menu listener's start method, after first saving the tree's expanded paths. Any failure is
 * printed and not rethrown.
 */
package welteria;

import com.jelastic.api.environment.Control;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.json.JSONException;

class ControlAction extends Action {
	final JelasticViewMenuListener listener;
	ControlAction(JelasticViewMenuListener listener) {
		super();
		this.listener = listener;
	}
	
	public void run() {
		super.run();
		// This stays empty unless the first selected element is an Environment whose JSON has an
		// appid. The Control is built in either case.
		String appid = "";
		IStructuredSelection selection = (IStructuredSelection) listener.view.treeViewer.getSelection();
		if ( ! selection.isEmpty() ) {
			Object element = selection.getFirstElement();
			if (element instanceof Environment) {
				Environment environment = (Environment) element;
				try {
					appid = environment.getString("appid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		Control env;
		try {
			env = new Control(appid, JelasticSession.getInstance().getSession());
	        env.setServerUrl(JelasticSession.getInstance().getAppURL());
	        env.setClientSource("ECLIPSE");
			listener.view.saveState();
			listener.start(env);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
