/*
 * Holds the account's environments as last loaded and builds Eclipse jobs that reload them. The
 * two public job methods differ only in the job's name. Each job gets a session through
 * JelasticSession, fetches the list, swaps it in whole and then queues the callback on the display
 * thread. Callers must schedule the returned job themselves.
 */
package welteria;

import com.jelastic.api.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.json.JSONArray;

/**
 * The environments of the signed-in account, as last loaded from the platform.
 */
public class EnvironmentList implements Iterable<Environment> {
	/**
	 * The load job replaces this list on its worker thread while iterator reads it on others, so
	 * volatile makes the new list visible. A list is never modified after it is assigned, so an
	 * iterator taken from the old one stays valid.
	 */
	private volatile List<Environment> environments = new ArrayList<Environment>();

	@Override
	public Iterator<Environment> iterator() {
		return environments.iterator();
	}

	public Job getEnvironmentsJob(Runnable callback) {
		return loadJob("Getting environments...", callback);
	}

	public Job refreshJob(Runnable callback) {
		return loadJob("Refreshing environments...", callback);
	}

	/**
	 * Loads the environments, then runs the callback on the display thread. Without a session
	 * the job ends without loading or calling back.
	 */
	private Job loadJob(String name, final Runnable callback) {
		return new Job(name) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Logging in...", 0);
				JelasticSession instance = JelasticSession.getInstance();
				String session = instance.getSession();
				if (session == null) return Status.CANCEL_STATUS;
				monitor.beginTask("Getting environments...", 50);
				Response response = instance.control(instance.getAppid(), session).getEnvs();
				if (!response.isOK()) {
					JelasticSession.showError("Error getting environments", response.getError());
					return Status.CANCEL_STATUS;
				}
				List<Environment> loaded = new ArrayList<Environment>();
				// getJSONArray throws a JSONException if the answer has no "environments" array.
				// The job then ends before the assignment below, and the previous list stays in
				// place.
				JSONArray array = response.toJSON().getJSONArray("environments");
				for (int i = 0; i < array.length(); i++) {
					loaded.add(new Environment(EnvironmentList.this, array.getJSONObject(i).toString()));
				}
				// The list is swapped in only after the whole array has been parsed, so readers
				// never see a half-filled list.
				environments = loaded;
				monitor.worked(100);
				// asyncExec returns at once, and the callback runs later on the display thread,
				// where it may touch widgets.
				Display.getDefault().asyncExec(callback);
				return Status.OK_STATUS;
			}
		};
	}
}
