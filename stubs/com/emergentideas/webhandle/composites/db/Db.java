// Stands in for the host web framework's type, which no registry serves.
package com.emergentideas.webhandle.composites.db;

public @interface Db {
	String value();
}
