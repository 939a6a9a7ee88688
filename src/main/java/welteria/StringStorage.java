/*
 * An in-memory, read-only IStorage holding a text and its name, which StringInput hands to the
 * editor.
 */
package welteria;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;

/**
 * A read-only text under a name, which the text editor reads through StringInput.
 */
class StringStorage implements IStorage {
	private final String string;
	private final String name;

	StringStorage(String input, String name) {
		this.string = input;
		this.name = name;
	}

	/**
	 * Each call builds a fresh stream over the text's UTF-8 bytes, so the editor can read the
	 * contents more than once.
	 */
	public InputStream getContents() {
		return new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * null, because the text has no place in the workspace.
	 */
	public IPath getFullPath() {
		return null;
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	public String getName() {
		return name;
	}

	public boolean isReadOnly() {
		return true;
	}
}
