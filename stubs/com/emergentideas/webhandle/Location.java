// Stands in for the host web framework's type, which no registry serves.
package com.emergentideas.webhandle;

import java.util.LinkedHashMap;

/**
 * The values of one request; a key it does not hold is looked up in the parent, the web app's
 * location.
 */
public class Location extends LinkedHashMap<String, Object> {
	protected Location parent;

	public Location(Location parent) {
		this.parent = parent;
	}

	@Override
	public Object get(Object key) {
		return containsKey(key) || parent == null ? super.get(key) : parent.get(key);
	}
}
