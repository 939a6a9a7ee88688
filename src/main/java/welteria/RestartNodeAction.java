/*
 * Runs the Restart menu command. When the first selected tree element is a Node, it schedules that
 * node's restart job.
 */
package welteria;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

class RestartNodeAction extends Action {
	final JelasticViewMenuListener menuListener;

RestartNodeAction(JelasticViewMenuListener menuListener) {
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
			// The view state is saved before the restart, so that RestartNodeCallback can reload
			// it after refreshing the tree.
			menuListener.view.saveState();
			node.restart(new RestartNodeCallback(this)).schedule();
		}
	}
}
}
