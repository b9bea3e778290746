/*
 * Admin CRUD endpoints for slideshows under /slideshow, limited to page-editors and extending the
 * generic CRUDHandle. Besides the inherited routes, a GET/POST pair under a show's id adds a new
 * slide to that show. When the base handle gathers a show's data, the show's slides are added as a
 * table that uses SlideHandle's table and tile templates.
 */
package com.braleto.slidemultishows.handles;

import com.ei.tools.crud.CRUDHandle;
import com.ei.tools.crud.TableDataModel;
import com.braleto.slidemultishows.data.Slide;
import com.braleto.slidemultishows.data.SlideShow;
import com.braleto.slidemultishows.services.SlidesService;
import com.emergentideas.webhandle.Inject;
import com.emergentideas.webhandle.InvocationContext;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.NotNull;
import com.emergentideas.webhandle.composites.db.Db;
import com.emergentideas.webhandle.output.Show;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;

import java.io.IOException;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.commons.fileupload.FileItem;

@Resource(type=SlideShowHandle.class)
@RolesAllowed("page-editors")
@Path("/slideshow")
public class SlideShowHandle extends CRUDHandle<SlideShow> {
	@Resource
	protected SlidesService slidesService;
	@Resource
	protected SlideHandle slideHandle;
	@Resource
	protected ImageUploaderBase imageUploaderBase;
	
	public String getTemplatePrefix() {
		return "slide-multi-shows/slideshow/";
	}
	
	@GET
	@Path("/{id:\\d+}/create-slide")
	@Template @Wrap("app_page")
	public Object createSlideForm(Location location, Integer id) {
		location.put("slideshowId", id);
		return "slide-multi-shows/slide/create";
	}

	@POST
	@Path("/{slideshowId:\\d+}/create-slide")
	@Template @Wrap("app_page")
	public Object createSlide(Location location, 
			@Db("slideshowId") SlideShow slideShow, 
			@NotNull @Inject Slide slide, 
			FileItem slideImage) throws IOException {
		
		// The image is stored first so that the slide carries its imageUrl when it is added to the
		// show.
		imageUploaderBase.handleSlideUpload(location, slide, slideImage);

		// Both sides are set because the list and Slide.slideShow are mapped separately; no
		// explicit persist is called here, and the list's cascade covers the new slide.
		slideShow.getSlides().add(slide);
		slide.setSlideShow(slideShow);
		
		// Events go out only when a bus is present: the slide is reported as created and its show
		// as updated.
		if(applicationEventBus != null) {
			applicationEventBus.emit("/object/create", slide);
			applicationEventBus.emit("/object/update", slideShow);
		}
		
		// Example: for show id 7 this shows getUrlPrefix() + "/7", the show's own page.
		return new Show(getUrlPrefix() + "/" + slideShow.getId());
	}
	
	@Override
	protected void addAssociatedData(InvocationContext context, SlideShow focus, Location location) {
		super.addAssociatedData(context, focus, location);
		
		// A null focus gets only the base data and no slides table.
		if(focus != null) {
			TableDataModel model = slideHandle.createDataTable(focus.getSlides());
			// The table's create link points at this handle's create-slide route, so new slides
			// are attached to this show rather than made through SlideHandle's generic create.
			model.setCreateNewURL("/slideshow/" + focus.getId() + "/create-slide");
			
			location.put("slidesTable", model);
			location.put("tileTemplate", slideHandle.getTileTemplate());
			location.put("tileDataTemplate", slideHandle.getTileDataTemplate());
		}
	}
}
