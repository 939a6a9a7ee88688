/*
 * Runnable handed to a node's log job. It refreshes the tree viewer, then reloads the view's saved
 * state.
 */
package welteria;

class GetLogsCallback implements Runnable {
	final GetLogsAction action;

GetLogsCallback(GetLogsAction action) {
	this.action = action;
}

@Override
public void run() {
	action.menuListener.view.treeViewer.refresh();
	action.menuListener.view.loadState();
	
}
}
