/*
 * Holds a log keyword entry of a node as JSON and iterates its "files" array as LogFile objects,
 * each pointing back to this keyword.
 */
package welteria;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogsKeyword extends JSONObject implements Iterable<LogFile> {

	private Node parent;

	public LogsKeyword(Node parent, String source) throws JSONException {
		super(source);
		this.parent = parent;
	}

	public Node getParent() {
		return parent;
	}

	@Override
	public Iterator<LogFile> iterator() {
		return new Iterator<LogFile>() {

			int index = 0;
			// Read once when the iterator is created. If there is no "files" array, this is null
			// and the iterator is empty.
			JSONArray elements;

			{
				try {
					elements = LogsKeyword.this.getJSONArray("files");
				} catch (JSONException e) {
					elements = null;
				}
			}

			@Override
			public boolean hasNext() {
				if (elements != null && index < elements.length())
					return true;
				else
					return false;
			}

			@Override
			public LogFile next() {
				// The index is advanced first, so element index-1 is the one returned. For
				// example, the first call returns element 0 and leaves index at 1.
				index++;
				JSONObject file;
				try {
					file = elements.getJSONObject(index - 1);
					return new LogFile(LogsKeyword.this, file.toString());
				} catch (JSONException e) {
					// An entry that is not an object is returned as null. Iteration continues past
					// it.
					return null;
				}

			}

			@Override
			public void remove() {
				// deleting files not implemented
			}

		};
	}

}
