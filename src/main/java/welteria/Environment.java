/*
 * Wraps the JSON of one environment from the platform's list and keeps a link to the
 * EnvironmentList that parsed it. Its nodes come out as a NodeList, and its deployed apps come out
 * as Context objects built on demand.
 */
package welteria;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An environment of the account, held as its own JSON; it iterates over its app contexts.
 */
public class Environment extends JSONObject implements Iterable<Context> {
	private EnvironmentList parent;

	public Environment(EnvironmentList parent, String source) throws JSONException {
		super(source);
		this.parent = parent;
	}

	public EnvironmentList getParent() {
		return parent;
	}

	public NodeList getNodeList() {
		// optJSONArray gives null when the environment has no "nodes" array, and NodeList receives
		// that null as it is.
		return new NodeList(this, optJSONArray("nodes"));
	}

	@Override
	public Iterator<Context> iterator() {
		ArrayList<Context> contexts = new ArrayList<Context>();
		JSONArray elements = optJSONArray("contexts");
		// A missing "contexts" array yields an empty iterator. Each call parses the JSON again, so
		// every iteration hands out new Context copies.
		for (int i = 0; elements != null && i < elements.length(); i++) {
			contexts.add(new Context(this, elements.getJSONObject(i).toString()));
		}
		return contexts.iterator();
	}
}
