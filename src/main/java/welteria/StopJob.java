package welteria;

import com.jelastic.api.environment.Control;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job scheduled by stop(). The message serves as the job name; the job waits
 * until the environment list has been reloaded after the call.
 */
class StopJob extends Job {
	final JelasticViewMenuListener menuListener;

private String message;
private Control env;

StopJob(JelasticViewMenuListener menuListener, String message, Control env) {
	super(message);
	this.menuListener = menuListener;
	this.message = message;
	this.env = env;
}

@Override
	protected IStatus run(IProgressMonitor monitor) {
		// One count, released by StopDoneRunnable after the post-stop refresh.
		final CountDownLatch latch = new CountDownLatch(1);
		monitor.beginTask("Stoping...", 50);
		env.stopEnv(2, new StopCallback(this, monitor, latch));
		try {
			// Blocks up to 2 minutes. The job reports OK only when the latch was released; a
			// timeout or an interrupt cancels it.
			if (!latch.await(2, TimeUnit.MINUTES)) return Status.CANCEL_STATUS;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}
}
