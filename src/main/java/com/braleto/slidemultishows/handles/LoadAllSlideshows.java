package com.braleto.slidemultishows.handles;

import com.braleto.slidemultishows.services.SlidesService;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.exceptions.CouldNotHandle;

import javax.annotation.Resource;
import javax.ws.rs.Path;

/**
 * This handle attaches all of the slide shows to the output
 * for the web side to use.  It matches every path, adds the
 * slide show information for requests ending in ".html", and
 * then declines to handle the request so the chain continues.
 */
public class LoadAllSlideshows {
	@Resource
	protected SlidesService slidesService;

	/**
	 * Matches every path; the ".html" check keeps the slideshow lookup to page requests.
	 */
	@Path("{path:.*}")
	public Object loadSlides(String path, Location location) {
		if((path != null) && path.endsWith(".html")) {
			location.put("slideshows", slidesService.getMapOfSlides());
		}
		// Declining lets a later handler serve the request, and the "slideshows" value put into
		// location above stays available to it.
		return new CouldNotHandle() {};
	}
}
