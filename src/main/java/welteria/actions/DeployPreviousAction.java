/*
 * Repeats the last deployment of the project whose file is open in the active editor. It reads
 * host, app id, context and project name from that project's "WelteRia" preference node and passes
 * them to JelasticDeployer. If no editor file is active, or any of the four values is missing, it
 * runs the regular DeployAction instead. selectionChanged enables the action only while an editor
 * is open.
 */
package welteria.actions;

import welteria.JelasticDeployer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class DeployPreviousAction implements IWorkbenchWindowActionDelegate {
	
    /**
     * Takes the project from the active editor's input, not from the workbench selection. Returns
     * null when no editor is open or when its input is not a workspace file.
     */
    public static IProject getCurrentSelectedProject() {
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (editor != null && editor.getEditorInput() instanceof IFileEditorInput) {
			IFileEditorInput input = (IFileEditorInput)editor.getEditorInput();
			return input.getFile().getProject();
		} else {
			return null;
		}		
	}

	public DeployPreviousAction() {
	}

	@Override
	public void run(IAction action) {
				 
		IProject currentSelectedProject = getCurrentSelectedProject();
		if (currentSelectedProject == null) {
			new DeployAction().run(action);
			return;
		}
		
		// Deployment settings are project-scoped, so each project remembers its own last
		// deployment.
		IScopeContext projectScope = new ProjectScope(currentSelectedProject);
		IEclipsePreferences node = projectScope.getNode("WelteRia");

		String lastDeployedHost = "";
		String lastDeployedAppId = "";
		String lastDeployedContext = "";
		String lastDeployedProjectName = "";
		
		if (node != null) {
			lastDeployedHost = node.get("deployed_last_host", "");
			lastDeployedAppId = node.get("deployed_last_appid", "");
			lastDeployedContext = node.get("deployed_last_context", "");
			lastDeployedProjectName = node.get("deployed_last_project", "");
		}
		
		// All four values must be non-empty to repeat a deployment. For example, a stored host
		// with an empty context still leads to the regular deploy.
		if (lastDeployedHost.isEmpty() || lastDeployedAppId.isEmpty() || lastDeployedContext.isEmpty() || lastDeployedProjectName.isEmpty()) {
			// run regular deploy			
			new DeployAction().run(action);
		} else {
			// pass deploy data to deploy procedure
			new JelasticDeployer(lastDeployedProjectName, "", lastDeployedAppId, lastDeployedHost, lastDeployedContext, null).run();
		}				
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Enablement depends only on whether an editor is open, not on whether it holds a file.
		// run covers the no-file case by falling back.
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (editor != null) {
			action.setEnabled(true);
		} else {
			action.setEnabled(false);
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}
}
