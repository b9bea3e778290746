// Stands in for the host web framework's type, which no registry serves.
package com.emergentideas.webhandle.output;

/**
 * A redirect to the url.
 */
public class Show {
	protected String url;

	public Show(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
