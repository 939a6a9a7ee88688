/*
 * A workbench action that deploys a project. It asks for a project when none comes from the
 * current selection, then loads the environment list in a job. Back on the display thread it asks
 * for the environment and the context name and starts a JelasticDeployer. After a successful
 * deploy, an open JelasticView saves its tree state, reloads the environments and restores that
 * state. Cancelling any dialog ends the chain quietly.
 */
package welteria.actions;

import java.util.ArrayList;

import welteria.Environment;
import welteria.EnvironmentList;
import welteria.JelasticDeployer;
import welteria.JelasticSession;
import welteria.JelasticView;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Deploys a project of the workspace: the one of the active editor, or else one the user picks,
 * to an environment the user picks, under the context name the user types.
 */
public class DeployAction implements IWorkbenchWindowActionDelegate {

	public DeployAction() {
	}

	@Override
	public void run(IAction action) {
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// When this gives null, the user picks from all workspace projects, and cancelling that
		// dialog ends the action.
		IProject project = DeployPreviousAction.getCurrentSelectedProject();
		if (project == null) {
			project = (IProject) choose(shell, "Choose the project to deploy:", ResourcesPlugin.getWorkspace().getRoot().getProjects(), new WorkbenchLabelProvider());
			if (project == null) return;
		}
		// Only the name travels on, and JelasticDeployer looks the project up again by name in the
		// workspace.
		final String projectName = project.getName();
		// The environments are loaded anew, then the rest is asked on the display thread.
		final EnvironmentList environmentList = JelasticSession.getInstance().getEnvironmentList();
		// The dialogs below open only after loading succeeds, because the job runs this callback
		// via asyncExec. If there is no session or loading fails, no dialog appears.
		environmentList.getEnvironmentsJob(new Runnable() {
			public void run() {
				ArrayList<Environment> environments = new ArrayList<Environment>();
				// Copied into a list because ArrayContentProvider takes arrays or collections, not
				// a plain Iterable.
				for (Environment environment : environmentList) environments.add(environment);
				Environment environment = (Environment) choose(shell, "Choose the environment to deploy " + projectName + " to:", environments, new LabelProvider() {
					@Override
					public String getText(Object element) {
						// getString throws a JSONException for an environment without a "domain"
						// key.
						return ((Environment) element).getString("domain");
					}
				});
				if (environment == null) return;
				// ROOT is offered as the default. With no validator, any text, including an empty
				// one, is accepted.
				InputDialog contextDialog = new InputDialog(shell, "Deploy", "Context name:", "ROOT", null);
				if (contextDialog.open() != Window.OK) return;
				// appid and domain come from the chosen environment's JSON, and the domain serves
				// as the host that the deployer shows and stores.
				new JelasticDeployer(projectName, "", environment.getString("appid"), environment.getString("domain"), contextDialog.getValue(), new Runnable() {
					public void run() {
						refreshView();
					}
				}).run();
			}
		}).schedule();
	}

	private static Object choose(Shell shell, String message, Object input, LabelProvider labelProvider) {
		ListDialog dialog = new ListDialog(shell);
		dialog.setTitle("Deploy");
		dialog.setMessage(message);
		dialog.setContentProvider(ArrayContentProvider.getInstance());
		dialog.setLabelProvider(labelProvider);
		dialog.setInput(input);
		// Only the first selected element is returned. Pressing OK with nothing selected counts as
		// a cancel.
		if (dialog.open() != Window.OK || dialog.getResult().length == 0) return null;
		return dialog.getResult()[0];
	}

	private static void refreshView() {
		// Without a view instance there is nothing to refresh.
		final JelasticView view = JelasticView.instance;
		if (view == null) return;
		// The state is saved before the reload and restored in the callback, after refresh has
		// rebuilt the tree from the new list.
		view.saveState();
		JelasticSession.getInstance().getEnvironmentList().refreshJob(new Runnable() {
			public void run() {
				view.treeViewer.refresh();
				view.loadState();
			}
		}).schedule();
	}

	/**
	 * The delegate keeps no window or selection, since run takes the shell from the active window
	 * each time.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}
}
