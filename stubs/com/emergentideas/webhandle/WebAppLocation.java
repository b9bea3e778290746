// Stands in for the host web framework's type, which no registry serves.
package com.emergentideas.webhandle;

public class WebAppLocation {
	protected Location location;

	public WebAppLocation(Location location) {
		this.location = location;
	}

	/**
	 * The site registers its services in the web app's location under their names.
	 */
	public Object getServiceByName(String name) {
		return location.get(name);
	}
}
