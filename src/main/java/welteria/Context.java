package welteria;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app context deployed to an environment, held as its own JSON ("context" is its name).
 */
public class Context extends JSONObject {
	private Environment parent;

	public Context(Environment parent, String source) throws JSONException {
		super(source);
		this.parent = parent;
	}

	public Environment getParent() {
		return parent;
	}
}
