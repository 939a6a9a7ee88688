/*
 * Saves the view state and then schedules the environment list's refresh job, passing a
 * RefreshDoneRunnable built for this action. Any error while getting the list is printed.
 */
package welteria;

import org.eclipse.jface.action.Action;

class RefreshAction extends Action {
	final JelasticViewMenuListener menuListener;

RefreshAction(JelasticViewMenuListener menuListener) {
	this.menuListener = menuListener;
}

	public void run() {
		super.run();
		menuListener.view.saveState();
		try {
			JelasticSession.getInstance().getEnvironmentList().refreshJob(new RefreshDoneRunnable(this)).schedule();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
