/*
 * Runnable handed to a node's restart job. It refreshes the tree viewer, then reloads the view's
 * saved state.
 */
package welteria;

class RestartNodeCallback implements Runnable {
	final RestartNodeAction action;

RestartNodeCallback(RestartNodeAction action) {
	this.action = action;
}

@Override
public void run() {
	action.menuListener.view.treeViewer.refresh();
	action.menuListener.view.loadState();
	
}
}
