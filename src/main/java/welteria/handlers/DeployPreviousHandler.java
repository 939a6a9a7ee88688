/*
 * Command handler that runs DeployPreviousAction with a null IAction. The repeat-deploy logic,
 * including its fallback to a regular deploy, runs the same way it does from the menu action.
 */
package welteria.handlers;

import welteria.actions.DeployPreviousAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DeployPreviousHandler extends AbstractHandler {
	public DeployPreviousHandler() {
	}

	/**
	 * Repeats the last deploy of the current project.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new DeployPreviousAction().run(null);
		return null;
	}
}
