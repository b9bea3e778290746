/*
 * Reads slideshows through JPA and keeps two in-memory caches, one keyed by name and one by id,
 * each filled on a miss. Event-bus listeners clear both caches when a SlideShow or Slide is
 * created, updated or deleted, or slides are re-sorted, so the next lookup queries again.
 * getMapOfSlides maps each stored name to its showable slides by walking every name through the
 * name cache. The maps are synchronized wrappers, and lookups lock them only around the
 * check-and-read step.
 */
package com.braleto.slidemultishows.services;

import com.ei.tools.crud.ObjectSort;
import com.braleto.slidemultishows.data.Slide;
import com.braleto.slidemultishows.data.SlideShow;
import com.emergentideas.webhandle.eventbus.EventListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.EntityManager;

@Resource(type = SlidesService.class)
public class SlidesService {
	@Resource
	protected EntityManager entityManager;
	
	protected boolean caching = true;
	
	/**
	 * Synchronized wrappers, since clears from events and puts from lookups can run concurrently.
	 */
	protected Map<String, SlideShow> showsByName = Collections.synchronizedMap(new HashMap<String, SlideShow>());
	protected Map<Integer, SlideShow> showsById = Collections.synchronizedMap(new HashMap<Integer, SlideShow>());
	
	@EventListener({"/object/create", "/object/update", "/object/delete"})
	public void listenForSlideShowChange(Object focus) {
		if(focus != null && (focus instanceof SlideShow || focus instanceof Slide)) {
			invalidateCache();
		}
	}
	
	@EventListener("/object/sort")
	public void listenForSlideChange(ObjectSort order) {
		// Only the first object's type is checked; an empty sort or a sort of other entity types
		// leaves the caches intact.
		if(order != null && order.getObjects().size() > 0 && order.getObjects().get(0) instanceof Slide) {
			invalidateCache();
		}
	}
	
	/**
	 * Clears both maps, so a show cached under both its name and its id is fetched again through
	 * either path.
	 */
	public void invalidateCache() {
		showsById.clear();
		showsByName.clear();
	}
	
	public Map<String, List<Slide>> getMapOfSlides() {
		Map<String, List<Slide>> result = new HashMap<String, List<Slide>>();
		// Each name goes through getSlideShow, so cached shows are reused and a miss queries and
		// caches the show.
		for(String name : getSlideshowNames()) {
			SlideShow ss = getSlideShow(name);
			loadSlideshowInfo(ss);
			
			result.put(ss.getSlideshowName(), ss.getShowableSlides());
		}
		
		return result;
	}
	
	public List<String> getSlideshowNames() {
		return entityManager.createQuery("select ss.slideshowName from SlideShow ss").getResultList();
	}
	
	public SlideShow getSlideShow(String name) {
		// The check and the read hold the map's lock so a clear from an event can't come between them.
		synchronized(showsByName) {
			if(showsByName.containsKey(name))
				return showsByName.get(name);
		}
		
		// The fetch join loads the slides in the same query; a fetch join can repeat the show once
		// per slide row, so only the first element is used.
		List<SlideShow> l = entityManager.createQuery("select ss from SlideShow ss left join FETCH ss.slides slds where slideshowName = :name")
				.setParameter("name", name).getResultList();
		if(l.size() > 0) {
			// Only found shows are cached; an unknown name returns null and queries again on the
			// next call.
			showsByName.put(name, l.get(0));
			return l.get(0);
		}
		return null;
	}
	
	public SlideShow getSlideShow(Integer id) {
		synchronized(showsById) {
			if(showsById.containsKey(id))
				return showsById.get(id);
		}
		
		// find returns null for an unknown id; loadSlideshowInfo skips null, and the null is
		// stored, so later calls for that id return null from the map until it is cleared.
		SlideShow ss = entityManager.find(SlideShow.class, id);
		loadSlideshowInfo(ss);
		showsById.put(id, ss);
		return ss;
	}
	
	// touches each slide's text so it is loaded before the show is cached
	protected void loadSlideshowInfo(SlideShow ss) {
		if(ss != null) {
			for(Slide s : ss.getSlides()) {
				s.getSlideText();
			}
		}
	}
	
	public boolean isCaching() {
		return caching;
	}

	public void setCaching(boolean caching) {
		this.caching = caching;
	}

	public Map<String, SlideShow> getShowsByName() {
		return showsByName;
	}

	/**
	 * Replacing a map drops its cached entries, and a replacement that is not synchronized loses
	 * the locking the lookups rely on.
	 */
	public void setShowsByName(Map<String, SlideShow> showsByName) {
		this.showsByName = showsByName;
	}

	public Map<Integer, SlideShow> getShowsById() {
		return showsById;
	}

	public void setShowsById(Map<Integer, SlideShow> showsById) {
		this.showsById = showsById;
	}
}
