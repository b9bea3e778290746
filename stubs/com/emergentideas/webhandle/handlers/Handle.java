// Stands in for the host web framework's type, which no registry serves.
package com.emergentideas.webhandle.handlers;

public @interface Handle {
	String value();
	HttpMethod method();
}
