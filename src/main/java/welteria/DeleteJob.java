package welteria;

import com.jelastic.api.environment.Control;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class DeleteJob extends Job {
	final JelasticViewMenuListener listener;
	private final Control env;
	private final String contextName;
	public DeleteJob(JelasticViewMenuListener listener, String name, Control env, String contextName) {
		super(name);
		this.listener = listener;
		this.env = env;
		this.contextName = contextName;

	}
	protected IStatus run(IProgressMonitor monitor) {
		// Removes the app named by contextName, then reloads environments so the deleted context
		// leaves the tree.
		env.removeApp(contextName);
		Job job = JelasticSession.getInstance().getEnvironmentList().refreshJob(new DeleteRunnable(this, monitor));
		job.schedule();
		try {
			// Wait for the tree refresh to finish before reporting completion
			job.join();
		} catch (InterruptedException e) {
				e.printStackTrace();
		}
		// Reached after the join, or after an interrupt; the job reports OK in both cases.
		monitor.beginTask("Deleted", 100);
		return Status.OK_STATUS;
	}
}
