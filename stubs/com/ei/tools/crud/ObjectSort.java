// Stands in for the host web framework's type, which no registry serves.
package com.ei.tools.crud;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects of a reorder, in their new order.
 */
public class ObjectSort {
	protected List<Object> objects = new ArrayList<Object>();

	public List<Object> getObjects() {
		return objects;
	}
}
