package welteria;

import org.eclipse.jface.action.Action;

class RefreshAction extends Action {
	final TreeMenuListener listener;
	RefreshAction(TreeMenuListener listener) {
		super();
		this.listener = listener;
	}
	
	public void run() {
		super.run();
		// Saved before the reload so RefreshDoneRunnable can restore the expansion afterwards.
		listener.view.saveState();
		try {
			JelasticSession.getInstance().getEnvironmentList().refreshJob(new RefreshDoneRunnable(this)).schedule();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
