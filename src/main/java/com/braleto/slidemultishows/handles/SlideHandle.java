/*
 * Admin CRUD endpoints for slides under /slide, limited to the page-editors role and built on the
 * generic CRUDHandle. The create and edit POST handlers first store any uploaded image through
 * ImageUploaderBase, then defer to the inherited handlers. After an edit or delete, the user goes
 * back to the owning slideshow's page when there is one, and a delete first takes the slide out of
 * that show's list. SlideShowHandle reuses this handle's table and tile templates to list a show's
 * slides.
 */
package com.braleto.slidemultishows.handles;

import com.ei.tools.crud.CRUDHandle;
import com.braleto.slidemultishows.data.Slide;
import com.emergentideas.webhandle.Inject;
import com.emergentideas.webhandle.InvocationContext;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.NotNull;
import com.emergentideas.webhandle.assumptions.oak.RequestMessages;
import com.emergentideas.webhandle.assumptions.oak.interfaces.User;
import com.emergentideas.webhandle.composites.db.Db;
import com.emergentideas.webhandle.handlers.Handle;
import com.emergentideas.webhandle.handlers.HttpMethod;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;

import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Path;

import org.apache.commons.fileupload.FileItem;

@Resource(type=SlideHandle.class)
@RolesAllowed("page-editors")
@Path("/slide")
public class SlideHandle extends CRUDHandle<Slide> {
	@Resource
	protected ImageUploaderBase imageUploaderBase;
	
	/**
	 * Writes the position the base handle supplies into sortOrder, the field SlideShow orders its
	 * slides by.
	 */
	@Override
	protected void setOrder(Slide entity, int order) {
		entity.setSortOrder(order);
	}

	public String getTemplatePrefix() {
		return "slide-multi-shows/slide/";
	}
	
	@Override
	public String getTileTemplate() {
		return super.getTileTemplate();
	}
	
	public String getTileDataTemplate() {
		return "slide-multi-shows/slide/tile-data";
	}
	
	/**
	 * Removes imageUrl, secondaryImageUrl and sortOrder from the property names the base handle
	 * works with; the image is set only by upload and the order only by setOrder.
	 */
	@Override
	protected List<String> determinePropertyNames() {
		List<String> l = super.determinePropertyNames();
		l.remove("imageUrl");
		l.remove("secondaryImageUrl");
		l.remove("sortOrder");
		return l;
	}

	
	@Handle(value = "/create", method = HttpMethod.POST)
	@Template @Wrap("app_page")
	public Object createPost(InvocationContext context, 
			@NotNull @Inject Slide focus,
			Location location, RequestMessages messages, 
			FileItem slideImage) throws IOException {
		// The upload runs before the base create, so the new imageUrl is already on the entity
		// when the base handler processes it.
		imageUploaderBase.handleSlideUpload(location, focus, slideImage);
		return super.createPost(context, focus, location, messages);
	}

	@Handle(value = "/{id:\\d+}", method = HttpMethod.POST)
	@Template @Wrap("app_page")
	public Object editPost(
			InvocationContext context, 
			User user, 
			@Db("id") @Inject Slide focus,
			Location location, RequestMessages messages,
			FileItem slideImage) throws IOException {
		// The slide is loaded by id through @Db; an upload replaces its imageUrl before the base
		// edit, and without a file the old URL stays.
		imageUploaderBase.handleSlideUpload(location, focus, slideImage);
		return super.editPost(context, user, focus, location, messages);
	}
	
	@Override
	protected String getPostEditURL(InvocationContext context, Slide focus,  Location location, RequestMessages messages) {
		// A slide made through the generic create route has no slideshow, so it goes back to the list.
		if(focus.getSlideShow() == null)
			return super.getPostEditURL(context, focus, location, messages);
		// Example: a slide in the show with id 7 redirects to /slideshow/7.
		return "/slideshow/" + focus.getSlideShow().getId();
	}
	@Override
	protected String getPostDeleteURL(InvocationContext context, Slide focus, Location location, RequestMessages messages) {
		// The same rule as after an edit: a slide with no show falls back to the base delete
		// target.
		if(focus.getSlideShow() == null)
			return super.getPostDeleteURL(context, focus, location, messages);
		return "/slideshow/" + focus.getSlideShow().getId();
	}
	
	
	@Override
	public void deleteTheObject(InvocationContext context, User user, Slide focus) {
		// The slide is taken out of its show's live slides list before the base delete, so that
		// list no longer holds the slide.
		if(focus.getSlideShow() != null)
			focus.getSlideShow().getSlides().remove(focus);
		super.deleteTheObject(context, user, focus);
	}
}
