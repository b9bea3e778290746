// Stands in for the host web framework's type, which no registry serves.
package com.emergentideas.webhandle.templates;

public interface TemplateInstance {
}
