/*
 * A JPA entity for a named slideshow that owns an ordered list of Slide entities. The list
 * cascades every persistence operation and loads in ascending sortOrder, and getShowableSlides
 * filters it to slides whose status is null or SHOW.
 */
package com.braleto.slidemultishows.data;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

@Entity
public class SlideShow {
	@Id
	@GeneratedValue
	protected Integer id;
	
	/**
	 * CascadeType.ALL makes saving or removing a show do the same to the slides in this list.
	 */
	@OneToMany(cascade=CascadeType.ALL)
	@OrderBy("sortOrder ASC")
	protected List<Slide> slides = new ArrayList<Slide>();

	@Column(length=100)
	protected String slideshowName;
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Returns the live list, not a copy, so SlideShowHandle and SlideHandle change the association
	 * by adding to or removing from it directly.
	 */
	public List<Slide> getSlides() {
		return slides;
	}
	
	/**
	 * Returns the slides that should be shown to
	 * the user, excluding any hidden slides.
	 * 
	 * @return a new list of slides that would be shown
	 */
	public List<Slide> getShowableSlides() {
		List<Slide> showable = new ArrayList<Slide>();
		for(Slide s : getSlides()) {
			if((s.getSlideStatus() == null) || (s.getSlideStatus() == SlideStatus.SHOW)) {
				showable.add(s);
			}
		}
		return showable;
	}

	public void setSlides(List<Slide> slides) {
		this.slides = slides;
	}

	public String getSlideshowName() {
		return slideshowName;
	}

	public void setSlideshowName(String slideshowName) {
		this.slideshowName = slideshowName;
	}
}
