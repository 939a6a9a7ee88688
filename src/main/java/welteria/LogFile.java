/*
 * Holds one log file entry as JSON and builds the job that reads its contents from the server. The
 * job logs in, reads the log for the owning node, and opens the body in a text editor on the UI
 * thread. It shows an error dialog when the read fails. The last successful response is kept in
 * json for getLog.
 */
package welteria;

import com.jelastic.api.environment.Control;
import com.jelastic.api.environment.response.FileReadResponse;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.json.JSONException;
import org.json.JSONObject;

public class LogFile extends JSONObject {
	/**
	 * The keyword this entry belongs to. Its parent Node supplies the node name and id used in
	 * reads and editor titles.
	 */
	private LogsKeyword parent;
	/**
	 * Null until a job has read the log successfully. Set on the job thread and read by the UI
	 * runnable and by getLog.
	 */
	private JSONObject json;
	private static final String NAME = "name";
	private static final String ID = "id";

	public LogFile(LogsKeyword parent, String source) throws JSONException {
		super(source);
		this.parent = parent;
	}

	public LogsKeyword getParent() {
		return parent;
	}

	/**
	 * Returns null if the file name or the node's realname cannot be read while building the job
	 * name, so callers that schedule the result directly need both fields.
	 */
	public Job getJob(Runnable callback) {

		try {
			return new Job("Getting logfile " + this.getString(NAME) + " from node " + this.getParent().getParent().getString("realname") + "...") {
				String statusString;

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("Logging in...", 0);

					JelasticSession instance = JelasticSession.getInstance();
					String session = "";
					try {
						session = instance.getSession();
					} catch (Exception e) {
						e.printStackTrace();
						// Without a session there is nothing to read, so the job cancels without
						// showing a dialog.
						return Status.CANCEL_STATUS;
					}

					monitor.beginTask("Getting logfile...", 50);
					try {
						Control environment = new Control(JelasticSession.getInstance().getAppid(), session);
						environment.setServerUrl(JelasticSession.getInstance().getAppURL());
						// The appid comes from the ancestor four getParent() calls up, and the
						// node id comes from the owning Node. The path is this entry's own path.
						final FileReadResponse response = environment.readLog(LogFile.this.getParent().getParent().getParent().getParent().getString("appid"), session, LogFile.this.getParent().getParent().getInt("id"), LogFile.this.getString("path"), -1, 100000);
						if (!response.isOK()) {

							// The dialog uses the server's error text as its message. Dialogs must
							// be opened on the UI thread, hence asyncExec.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
									Status status = new Status(Status.ERROR, "Jelastic Eclipse Plugin", Status.OK, statusString, null);
									ErrorDialog.openError(shell, "Error", response.getError(), status);
								}
							});
							return Status.CANCEL_STATUS;
						} else {
							// Stored before posting to the UI, because the runnable reads the body
							// from this field.
							json = response.toJSON();
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
									try {
										// The editor name is the file name followed by the node id
										// in parentheses, for example "catalina.out(12)" for node
										// 12.
										IStorage storage = new StringStorage(json.getString("body"), LogFile.this.getString(NAME) + "("+LogFile.this.parent.getParent().getInt("id")+")");
										IEditorReference[] editors = page.getEditorReferences();
										// Any open editor with that same name is closed without
										// saving, so reading the same file again replaces its tab
										// instead of adding another.
										for (IEditorReference editor : editors) {
											if(editor.getName().equals(storage.getName())) {
												page.closeEditor(editor.getEditor(false), false);
											}
										}
										IStorageEditorInput input = new StringInput(storage);
										page.openEditor(input, "org.eclipse.ui.DefaultTextEditor");
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (PartInitException e) {
										e.printStackTrace();
									}
								}
							});
						}

					} catch (JSONException e1) {
						// The parse error text is kept for the dialog's status detail, and the job
						// then cancels.
						statusString = e1.getMessage();
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
								Status status = new Status(Status.ERROR, "Jelastic Eclipse Plugin", Status.OK, statusString, null);
								ErrorDialog.openError(shell, "Error", "Error getting logfile", status);
							}
						});

						return Status.CANCEL_STATUS;
					}

	
					// The callback is posted only on the success path, because both failure
					// branches return earlier.
					Display.getDefault().asyncExec(callback);
					return Status.OK_STATUS;
				}
			};
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	  /**
	   * A missing or non-boolean "isdir" counts as a directory.
	   */
	  public Boolean isDir(){
		  try {
			  return this.getBoolean("isdir");
		} catch (JSONException e) {
			return true;
		}
	  }
	  
	  public String getLog(){
		  return json.toString();
	  }
	
}
