/*
 * Builds the view's context-menu actions once, then fills the menu each time it opens, based on
 * the type and fields of the first selected tree element. The actions call back into start, stop
 * and destroy, which schedule background jobs carrying the API control object. All actions reach
 * the tree viewer and the save and load state calls through the view field.
 */
package welteria;

import com.jelastic.api.environment.Control;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.json.JSONException;

class JelasticViewMenuListener implements IMenuListener {

	/**
	 * Shared by every action this listener creates; they read the selection and save the state
	 * through it.
	 */
	final JelasticView view;
	private Action refreshAction;
	private Action startAction;
	private Action stopAction;
	private Action destroyAction;
	private Action openininternalbrowserAction;
	private Action openinbrowserAction;
	private Action getlogsAction;
	private Action getlogfileAction;
	private Action restartNodeAction;

	/**
	 * Each action gets this listener as its owner, so one instance of each action is reused every
	 * time the menu opens.
	 */
	JelasticViewMenuListener(JelasticView view) {
		this.view = view;
		refreshAction = new RefreshAction(this);
		refreshAction.setText("Refresh");

		startAction = new StartAction(this);
		startAction.setText("Start");
		
		stopAction = new StopAction(this);
		stopAction.setText("Stop");

		destroyAction = new DestroyAction(this);
		destroyAction.setText("Destroy");

		openininternalbrowserAction = new OpenInInternalBrowserAction(this);
		openininternalbrowserAction.setText("Open in internal browser");

		openinbrowserAction = new OpenInBrowserAction(this);
		openinbrowserAction.setText("Open in browser");

		getlogsAction = new GetLogsAction(this);
		getlogsAction.setText("Get logs");

		getlogfileAction = new ShowLogFileAction(this);
		getlogfileAction.setText("Show logfile");
		
		restartNodeAction = new RestartNodeAction(this);
		restartNodeAction.setText("Restart");
	}

	/**
	 * Each call schedules a new job. The message string becomes the job name shown in progress.
	 */
	final void start(Control env) {
		new StartJob(this, "Starting...", env).schedule();
	}

	final void stop(Control env) {
		new StopJob(this, "Stoping...", env).schedule();
	}

	/**
	 * The context name travels with the control object, so the job knows which context of the
	 * environment to remove.
	 */
	final void destroy(Control env, String contextname) {
		new DeleteJob(this, "Deleteting context...", env, contextname).schedule();
	}

	/**
	 * Adds items to the menu before it is shown. Several instanceof checks can add items, and the
	 * order of the checks sets the order of the items.
	 */
	public void menuAboutToShow(IMenuManager manager) {
		ISelection is = view.treeViewer.getSelection();
		IStructuredSelection selection = (IStructuredSelection) is;
		if (!selection.isEmpty()) {
			Object element = selection.getFirstElement();
			if (element instanceof EnvironmentList)
				manager.add(refreshAction);

			if (element instanceof Environment) {
				try {
					// Status 1 offers Stop and any other value offers Start. For example, status 1
					// shows Stop and Refresh, and status 2 shows Start and Refresh. If status
					// cannot be read, only Refresh is added.
					switch (((Environment) element).getInt("status")) {
					case 1:
						manager.add(stopAction);
						break;
					default:
						manager.add(startAction);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				manager.add(refreshAction);
			}
			if (element instanceof Context) {
				manager.add(destroyAction);
				manager.add(openinbrowserAction);
				manager.add(openininternalbrowserAction);
			}
			if (element instanceof Node) {
				// A node whose text starts with "CentOS-" gets no Get logs item, but it can still
				// be restarted.
				if (!element.toString().startsWith("CentOS-"))
					manager.add(getlogsAction);
				manager.add(restartNodeAction);
			}
			if (element instanceof LogsKeyword) {
				LogsKeyword keyword = (LogsKeyword) element;
				try {
					// Show logfile is offered for a keyword only when its path is non-empty. A
					// keyword with no path field prints the error and adds nothing.
					if (!keyword.getString("path").isEmpty())
						manager.add(getlogfileAction);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (element instanceof LogFile) {
				manager.add(getlogfileAction);
			}
		} else {
			// With nothing selected, the menu holds only Refresh.
			manager.add(refreshAction);
		}
	}

}
