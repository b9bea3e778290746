// Stands in for the host web framework's type, which no registry serves.
package com.emergentideas.webhandle.files;

import java.io.IOException;

public interface StreamableResourceSink {
	void write(String key, byte[] data) throws IOException;
}
