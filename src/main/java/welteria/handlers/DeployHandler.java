/*
 * Command handler that runs the regular DeployAction with a null IAction, ignores the execution
 * event and always returns null.
 */
package welteria.handlers;

import welteria.actions.DeployAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DeployHandler extends AbstractHandler {
	public DeployHandler() {
	}

	/**
	 * Runs the regular deploy action.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new DeployAction().run(null);
		return null;
	}
}
