/*
 * Callback fired with the start response. It schedules an environment list reload to run one
 * second later, and that reload's StartDoneRunnable updates the tree, ends the progress monitor
 * and releases the latch.
 */
package welteria;

import com.jelastic.api.Callback;
import com.jelastic.api.Response;

import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.IProgressMonitor;

class StartCallback extends Callback {

	final StartJob job;
	private final IProgressMonitor monitor;
	private final CountDownLatch latch;
	
	public StartCallback(StartJob job, IProgressMonitor monitor, CountDownLatch latch) {
		super();
		this.job = job;
		this.monitor = monitor;
		this.latch = latch;
	}

	@Override
	public void fire(Response response) {
		JelasticSession.getInstance().getEnvironmentList().refreshJob(new StartDoneRunnable(this, monitor, latch)).schedule(1000);
	}
	
}
