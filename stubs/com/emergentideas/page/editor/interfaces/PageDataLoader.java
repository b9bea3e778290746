// Stands in for the host web framework's type, which no registry serves.
package com.emergentideas.page.editor.interfaces;

import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.templates.TemplateInstance;

import javax.servlet.http.HttpServletRequest;

public interface PageDataLoader {
	void loadData(HttpServletRequest request, Location location, TemplateInstance template, String page);
}
