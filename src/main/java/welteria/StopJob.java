package welteria;

import com.jelastic.api.environment.Control;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job scheduled by stop(). The message serves as both the job name and the task name, with
 * indeterminate progress.
 */
class StopJob extends Job {
	final JelasticViewMenuListener menuListener;{
	}

private String message;
private Control env;

StopJob(JelasticViewMenuListener outerinstance, String message, Control env) {
	super(message);
	menuListener = outerinstance;
	this.message = message;
	this.env = env;


}

@Override
protected IStatus run(IProgressMonitor monitor) {
	monitor.beginTask(message, IProgressMonitor.UNKNOWN);
	monitor.done();
	return Status.OK_STATUS;
}
}
