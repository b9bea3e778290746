/*
 * Loads a slideshow for a page render. When the template is a TripartateTemplate, its template
 * data picks a show by id (preferred) or by name, and the show goes into the location under a
 * fixed key. The raw id and name values are copied in under prefixed keys. On editable pages all
 * slideshow names are added as well. Lookups go through SlidesService and its caches, and any
 * exception is printed and swallowed, so the page still renders without this data.
 */
package com.braleto.slidemultishows.pagedataloaders;

import com.braleto.slidemultishows.data.SlideShow;
import com.braleto.slidemultishows.services.SlidesService;
import com.emergentideas.page.editor.interfaces.PageDataLoader;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.templates.TemplateInstance;
import com.emergentideas.webhandle.templates.TripartateTemplate;

import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

/**
 * Puts the slideshow selected by the template data into the location.
 */
@Resource(type = SlideshowPageDataLoader.class)
public class SlideshowPageDataLoader implements PageDataLoader {
	// keys read from the template data
	public static final String LOAD_SINGLE_SLIDESHOW_BY_ID_KEY = "singleSlideShowById";
	public static final String LOAD_SINGLE_SLIDESHOW_BY_NAME_KEY = "singleSlideShowByName";
	/**
	 * Templates read the loaded show from this key; it holds null when the name matches no show.
	 */
	public static final String SINGLE_SLIDESHOW_LOCATION_KEY = "singleSlideShow";
	
	/**
	 * Prefixed onto the template-data keys when copying them, e.g. the id value lands under
	 * "template_data_singleSlideShowById".
	 */
	protected String templateDataPrefix = "template_data_";
	
	@Resource
	protected SlidesService slidesService;
	
	public void loadData(HttpServletRequest request, Location location, TemplateInstance template, String page) {
		try {
			if(template instanceof TripartateTemplate) {
				TripartateTemplate tt = (TripartateTemplate)template;
				Map<String, String> data = tt.getTemplateData();
				
				// The id key wins when both keys are present, and only one lookup runs.
				if(data.containsKey(LOAD_SINGLE_SLIDESHOW_BY_ID_KEY)) { 
					String slideshowId = data.get(LOAD_SINGLE_SLIDESHOW_BY_ID_KEY);
					// A non-numeric id throws NumberFormatException here, which the outer catch
					// prints, skipping every step below.
					SlideShow show = slidesService.getSlideShow(Integer.parseInt(slideshowId));
					location.put(SINGLE_SLIDESHOW_LOCATION_KEY, show);
				} else if(data.containsKey(LOAD_SINGLE_SLIDESHOW_BY_NAME_KEY)) {
					String slideshowName = data.get(LOAD_SINGLE_SLIDESHOW_BY_NAME_KEY);
					SlideShow show = slidesService.getSlideShow(slideshowName);
					location.put(SINGLE_SLIDESHOW_LOCATION_KEY, show);
				}
				
				// Both raw values are copied whichever one chose the show, so templates can read
				// back the configured values.
				if(data.containsKey(LOAD_SINGLE_SLIDESHOW_BY_ID_KEY)) {
					String slideshowId = data.get(LOAD_SINGLE_SLIDESHOW_BY_ID_KEY);
					location.put(templateDataPrefix + LOAD_SINGLE_SLIDESHOW_BY_ID_KEY, slideshowId);
				}
				
				if(data.containsKey(LOAD_SINGLE_SLIDESHOW_BY_NAME_KEY)) {
					String slideshowName = data.get(LOAD_SINGLE_SLIDESHOW_BY_NAME_KEY);
					location.put(templateDataPrefix + LOAD_SINGLE_SLIDESHOW_BY_NAME_KEY, slideshowName);
				}
			}
			
			// A missing or false flag skips the names query.
			Boolean pageIsEditable = (Boolean) location.get("pageIsEditable");
			if(pageIsEditable != null && pageIsEditable) {
				location.put("availableSlideshowNames", slidesService.getSlideshowNames());
			}
		} catch (Exception e) {
			// just in case of any error. Risky as it may hide actual errors
			e.printStackTrace();
		}
	}
}
