// Stands in for the host web framework's type, which no registry serves.
package com.emergentideas.webhandle.templates;

import java.util.HashMap;
import java.util.Map;

public class TripartateTemplate implements TemplateInstance {
	protected Map<String, String> templateData = new HashMap<String, String>();

	public Map<String, String> getTemplateData() {
		return templateData;
	}
}
