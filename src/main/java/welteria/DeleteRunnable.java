package welteria;

import org.eclipse.core.runtime.IProgressMonitor;

class DeleteRunnable implements Runnable {
	final DeleteJob job;
	private final IProgressMonitor monitor;
	DeleteRunnable(DeleteJob job, IProgressMonitor monitor) {
		this.job = job;
		this.monitor = monitor;
	}
	
	public void run() {	
		// Runs when the post-delete reload finishes.
		job.listener.view.treeViewer.refresh();
		job.listener.view.loadState();
	}
}
