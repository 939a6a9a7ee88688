/*
 * Lays out the perspective with the editor area hidden, the navigation view fixed on the left at a
 * quarter of the width and not closeable, and a "messages" folder holding the main view.
 */
package welteria;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

	public static final String ID = "WelteRia.perspective";
	
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);
		layout.addStandaloneView("WelteRia.navigationView", false, IPageLayout.LEFT, 0.25f, editorArea);
		IFolderLayout folder = layout.createFolder("messages", IPageLayout.TOP, 0.5f, editorArea);
		// The wildcard lets further instances of the view, opened with secondary ids, land in the
		// same folder.
		folder.addPlaceholder("WelteRia.view:*");
		folder.addView("WelteRia.view");
		layout.getViewLayout("WelteRia.navigationView").setCloseable(false);
	}

}
