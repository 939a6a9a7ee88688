/*
 * Final step after a start: it refreshes the tree, restores the saved expanded paths, then marks
 * the monitor done.
 */
package welteria;

import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.IProgressMonitor;

class StartDoneRunnable implements Runnable {
	final StartCallback callback;
	private final IProgressMonitor monitor;
	private final CountDownLatch latch;
	StartDoneRunnable(StartCallback callback, IProgressMonitor monitor, CountDownLatch latch) {
		this.callback = callback;
		this.monitor = monitor;
		this.latch = latch;
	}
	
	public void run() {
		callback.job.menuListener.view.treeViewer.refresh();
		callback.job.menuListener.view.loadState();
		monitor.done();
		// Counted down last, so any thread waiting on the latch resumes only after the tree is
		// updated.
		latch.countDown();
	}
}
