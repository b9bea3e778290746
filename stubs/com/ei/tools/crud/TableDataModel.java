// Stands in for the host web framework's type, which no registry serves.
package com.ei.tools.crud;

import java.util.List;

/**
 * What a list table shows: a column for each property, a row for each item.
 */
public class TableDataModel {
	protected List<String> propertyNames;
	protected List<?> items;
	protected String createNewURL;
	protected String sortURL;

	public TableDataModel(List<String> propertyNames, List<?> items, String createNewURL, String sortURL) {
		this.propertyNames = propertyNames;
		this.items = items;
		this.createNewURL = createNewURL;
		this.sortURL = sortURL;
	}

	public List<String> getPropertyNames() {
		return propertyNames;
	}

	public List<?> getItems() {
		return items;
	}

	public String getCreateNewURL() {
		return createNewURL;
	}

	public void setCreateNewURL(String createNewURL) {
		this.createNewURL = createNewURL;
	}

	public String getSortURL() {
		return sortURL;
	}
}
