/*
 * Runs the Get logs menu command: when the first selected tree element is a Node, it schedules
 * that node's log job.
 */
package welteria;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

class GetLogsAction extends Action {
	final JelasticViewMenuListener menuListener;

GetLogsAction(JelasticViewMenuListener menuListener) {
	this.menuListener = menuListener;
}

public void run() {
	super.run();
	ISelection is = menuListener.view.treeViewer.getSelection();
	IStructuredSelection selection = (IStructuredSelection) is;
	if (!selection.isEmpty()) {
		Object element = selection.getFirstElement();
		if (element instanceof Node) {

			Node node = (Node) element;
			// The view state is saved first, so that GetLogsCallback can reload it once the tree
			// has been refreshed.
			menuListener.view.saveState();
			node.getLogsJob(new GetLogsCallback(this)).schedule();
		}
	}
}
}
