/*
 * A background job that starts a progress task named by its message and reports OK straight away.
 */
package welteria;

import com.jelastic.api.environment.Control;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class DestroyJob extends Job {
	final JelasticViewMenuListener menuListener;

private String message;
private Control env;
private String contextname;

DestroyJob(JelasticViewMenuListener menuListener, String message, Control env, String contextname) {
	super(message);
	this.menuListener = menuListener;
	this.message = message;
	this.env = env;
	this.contextname = contextname;
}

@Override
protected IStatus run(IProgressMonitor monitor) {
	// UNKNOWN total work gives an indeterminate progress bar. done() follows at once, so run
	// finishes without using env or contextname.
	monitor.beginTask(message, IProgressMonitor.UNKNOWN);
	monitor.done();
	return Status.OK_STATUS;
}
	
}
