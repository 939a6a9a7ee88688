/*
 * Completion step for RefreshAction's reload: it refreshes the tree, then reapplies the saved
 * expanded paths.
 */
package welteria;

class RefreshDoneRunnable implements Runnable {
	final RefreshAction action;
	RefreshDoneRunnable(RefreshAction action) {
		this.action = action;
	}
	
	public void run() {
		action.menuListener.view.treeViewer.refresh();
		action.menuListener.view.loadState();
	}
}
