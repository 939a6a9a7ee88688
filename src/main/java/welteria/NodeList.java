/*
 * Wraps an environment's JSON array of nodes and hands them out one at a time as Node objects
 * linked back to this list. Two lists count as equal when their environments share the same
 * "domain" value, and hashCode uses that same value.
 */
package welteria;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class NodeList implements Iterable<Node>{
	private JSONArray nodes;
	private Environment parent;
	public NodeList(Environment parent, JSONArray nodes) {
		this.nodes = nodes;
		this.parent = parent;
	}
	public Environment getParent() {
		return parent;
	}
	@Override
	public Iterator<Node> iterator() {
		return new Iterator<Node>() {

			int index=0;
			JSONArray elements=nodes;
			@Override
			public boolean hasNext() {
				if (elements==null || index>=elements.length()) return false;
				return true;
			}

			@Override
			public Node next() {
				index++;
				try {
					// Each call parses a new Node from the element's text, so repeated iterations
					// give distinct objects that still compare equal by id; entries that are not
					// objects yield null.
					return new Node(NodeList.this, elements.getJSONObject(index-1).toString());
				} catch (JSONException e) {
					return null;
				}
			}

			@Override
			public void remove() {
			}
			
		};
	}
	public boolean equals(Object o) {
		if (o instanceof NodeList) {
			NodeList other=(NodeList)o;
			try {
				if (other.getParent().getString("domain").equals(getParent().getString("domain")))
					return true;
				else
					return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	public int hashCode() {
		try {
			return getParent().getString("domain").hashCode();
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
