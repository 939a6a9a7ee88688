/*
 * Represents one node of an environment as the JSON object it was parsed from, linked to the
 * NodeList that created it and, through that, to the environment holding "appid" and "status".
 * restart and getLogsJob each return an Eclipse Job that opens a session, builds a Control client
 * for the environment and calls the remote API, showing error dialogs on failure and posting the
 * callback to the UI thread on success. Fetched log lists go into the JelasticSession cache keyed
 * by node id, and haveLogs and the iterator read them back from there, the iterator turning the
 * "keywords" array into LogsKeyword objects.
 */
package welteria;

import com.jelastic.api.Response;
import com.jelastic.api.environment.Control;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Node extends JSONObject implements Iterable<LogsKeyword>{
	private NodeList parent;
	/**
	 * Last log JSON seen by this node; getLogsJob, haveLogs and each new iterator all write it, so
	 * it holds whatever the most recent of them loaded.
	 */
	private JSONObject json;

	public Node(NodeList parent, String source) throws JSONException {
		super(source);
		this.parent = parent;
	}

	public NodeList getParent() {
		return parent;
	}
	
	/**
	 * Two nodes are equal when their "id" values match, whatever their other fields hold; a
	 * missing or non-numeric id on either side makes them unequal.
	 */
	public boolean equals(Object o) {
		if(o instanceof Node) {
			try {
				if(((Node)o).getInt("id")==this.getInt("id")) return true;
				else return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Uses the id itself, which keeps it consistent with equals; nodes without a readable id all
	 * hash to 0.
	 */
	public int hashCode() {
		try {
			return getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	@Override
	public String toString() {
		try {
			return getString("realname");
		} catch (JSONException e) {
			e.printStackTrace();
			return "Error parsing JSON";
		}
	}
	
	/**
	 * Returns an unscheduled job, so the caller must schedule it; the callback runs on the UI
	 * thread only when the restart request succeeds.
	 */
	public Job restart(final Runnable callback) {
		return new Job("Restarting...") {
			String statusString;
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Logging in...", 0);
				JelasticSession instance = JelasticSession.getInstance();
				String session="";
				try {
					// If no session can be obtained, the job cancels without showing any dialog.
					session=instance.getSession();
				} catch (Exception e1) {
					e1.printStackTrace();
					return Status.CANCEL_STATUS;
				}

				monitor.beginTask("Restarting...", 50);
				
				Control env;
				try {
					env = new Control(getParent().getParent().getString("appid"), session);
					env.setServerUrl(JelasticSession.getInstance().getAppURL());
					env.setClientSource("ECLIPSE");
					// A status other than 1 is treated as a stopped environment and goes to the
					// same error dialog as a failed client setup.
					if (getParent().getParent().getInt("status")!=1)
						throw new Exception("Environment stopped - unable to restart");
				} catch (final Exception ex) {
					// Kept in a job field so the UI runnable, which runs later on the display
					// thread, can still read the message.
					statusString=ex.getMessage();
					// Dialogs are opened through asyncExec because this code runs on a job worker
					// thread, and SWT widgets may only be used on the UI thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							Shell shell=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
							Status status=new Status(Status.ERROR, "Jelastic Eclipse Plugin", 0, statusString, null);
							ErrorDialog.openError(shell, "Error", "Error restarting node", status);
						}
					});
					return Status.CANCEL_STATUS;
				}
				try {
					final Response response;
					// Nodes whose "nodemission" is "vds" are restarted as containers; every other
					// node goes through the node restart call.
					if ("vds".equals(getString("nodemission")))
						response=env.restartContainerById(getInt("id")); //restart container
					else
						response=env.restartNodeById(getInt("id")); //restart node
					if (!response.isOK()) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								Shell shell=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
								Status status=new Status(Status.ERROR, "Jelastic Eclipse Plugin", 0, response.getError(), null);
								ErrorDialog.openError(shell, "Error", "Unable to restart node", status);
							}
						});
						return Status.CANCEL_STATUS;
					}
				} catch (JSONException e) {
					statusString=e.getMessage();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							Shell shell=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
							Status status=new Status(Status.ERROR, "Jelastic Eclipse Plugin", 0, statusString, null);
							ErrorDialog.openError(shell, "Error", "Unable to restart node", status);
						}
					});
					return Status.CANCEL_STATUS;
				}
				
				monitor.worked(100);
				// asyncExec queues the callback on the UI thread so it can use widgets, and the
				// job returns without waiting for it.
				Display.getDefault().asyncExec(callback);
				return Status.OK_STATUS;
			}
		};
	}
	/**
	 * Same flow as restart, but on success the log list is stored both in json and in the session
	 * cache under this node's id before the callback is queued.
	 */
	public Job getLogsJob(final Runnable callback) {
		return new Job("Updating log list...") {
			String statusString;
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Logging in...", 0);
				JelasticSession instance = JelasticSession.getInstance();
				String session="";
				try {
					session=instance.getSession();
				} catch (Exception e1) {
					e1.printStackTrace();
					return Status.CANCEL_STATUS;
				}

				monitor.beginTask("Getting log list...", 50);
				
				Control env;
				try {
					env = new Control(getParent().getParent().getString("appid"), session);
					env.setServerUrl(JelasticSession.getInstance().getAppURL());
					env.setClientSource("ECLIPSE");
					if (getParent().getParent().getInt("status")!=1)
						throw new Exception("Environment stopped - unable to load log files");
				} catch (final Exception ex) {
					statusString=ex.getMessage();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							Shell shell=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
							Status status=new Status(Status.ERROR, "Jelastic Eclipse Plugin", 0, statusString, null);
							ErrorDialog.openError(shell, "Error", "Error getting logs", status);
						}
					});
					return Status.CANCEL_STATUS;
				}
				try {
					final Response response=env.getLogs(getInt("id"));
					if (!response.isOK()) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								Shell shell=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
								Status status=new Status(Status.ERROR, "Jelastic Eclipse Plugin", 0, response.getError(), null);
								ErrorDialog.openError(shell, "Error", "Error getting logs", status);
							}
						});
						return Status.CANCEL_STATUS;
					}
					json=response.toJSON();
					// Store logs in cache
					JelasticSession.getInstance().setLogsCache(getInt("id"), json);
				} catch (JSONException e) {
					statusString=e.getMessage();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							Shell shell=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
							Status status=new Status(Status.ERROR, "Jelastic Eclipse Plugin", 0, statusString, null);
							ErrorDialog.openError(shell, "Error", "Error loading log list", status);
						}
					});
					return Status.CANCEL_STATUS;
				}
				
				monitor.worked(100);
				Display.getDefault().asyncExec(callback);
				return Status.OK_STATUS;
			}
		};
	}
	public boolean haveLogs() {
		try {
			// If the id cannot be read, the lookup is skipped and json keeps its earlier value, so
			// the answer then depends on that earlier value.
			json=JelasticSession.getInstance().getLogsCache(getInt("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}//try to get logs from cache
		if (json!=null)
			return true;
		else
			return false;
	}
	/**
	 * The cache is read once, when the iterator is created; a later refresh is not seen by an
	 * iterator already in use. Without logs or a "keywords" array, the iterator yields nothing.
	 */
	@Override
	public Iterator<LogsKeyword> iterator() {
		return new Iterator<LogsKeyword>() {
			JSONArray elements;
			int index=0;
			{
				try {
					json=JelasticSession.getInstance().getLogsCache(getInt("id"));// get logs from cache
					elements=json!=null ? json.getJSONArray("keywords") : null;
				} catch (JSONException e) {
					elements=null;
				}
			}
			@Override
			public boolean hasNext() {
				if (elements==null || index>=elements.length()) return false;
				return true;
			}

			@Override
			public LogsKeyword next() {
				index++;
				try {
					// Entries that are not JSON objects come back as null instead of ending the
					// iteration; call this only after hasNext has returned true.
					JSONObject keyword=elements.getJSONObject(index-1);
					return new LogsKeyword(Node.this, keyword.toString());
				} catch (JSONException e) {
					return null;
				}
			}

			@Override
			public void remove() {}
		};
	}
}
