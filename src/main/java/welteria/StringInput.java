/*
 * Adapts an in-memory IStorage to an editor input so that a text editor can open it, with both the
 * name and the tooltip taken from the storage.
 */
package welteria;

import org.eclipse.core.resources.IStorage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Editor input over a StringStorage; the editor is named after the storage.
 */
class StringInput implements IStorageEditorInput {
	private final IStorage storage;

	StringInput(IStorage storage) {
		this.storage = storage;
	}

	/**
	 * Always true, since the text lives in memory and cannot go missing.
	 */
	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return storage.getName();
	}

	/**
	 * null means the workbench does not save this input, so the editor is not reopened after a
	 * restart.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	public IStorage getStorage() {
		return storage;
	}

	public String getToolTipText() {
		return storage.getName();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
