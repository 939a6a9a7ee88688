package welteria;

class DeleteRunnable implements Runnable {
	final DeleteJob job;
	DeleteRunnable(DeleteJob job) {
		this.job = job;
	}
	
	public void run() {	
		// Runs when the post-delete reload finishes.
		job.listener.view.treeViewer.refresh();
		job.listener.view.loadState();
	}
}
