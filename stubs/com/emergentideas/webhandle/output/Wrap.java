// Stands in for the host web framework's type, which no registry serves.
package com.emergentideas.webhandle.output;

public @interface Wrap {
	String value();
}
