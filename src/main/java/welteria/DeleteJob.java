/*
 * Background job that removes one application context through the Control client. It then reloads
 * the environment list with a DeleteRunnable, which refreshes the tree and restores its expanded
 * paths, and it reports success only after that reload job has ended.
 */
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
		monitor.beginTask("Deleting...", 50);
		// Called before the reload is scheduled, so the reload starts only after removeApp
		// returns.
		env.removeApp(contextName);
		Job job = JelasticSession.getInstance().getEnvironmentList().refreshJob(new DeleteRunnable(this));
		job.schedule();
		try {
			// Wait for the tree refresh to finish before reporting completion
			job.join();
		} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return Status.CANCEL_STATUS;
		}
		// Reached only after the join; an interrupt cancels the job.
		monitor.setTaskName("Deleted");
		return Status.OK_STATUS;
	}
}
