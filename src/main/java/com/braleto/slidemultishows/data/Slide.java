/*
 * A JPA entity holding one slide's content: two image references, a class string, header, body and
 * secondary text, a link, editor comments and a show/hide status. Each slide points to at most one
 * SlideShow, and that show lists its slides in ascending sortOrder. Every field is protected, and
 * its getter and setter pass values through without checks or conversion.
 */
package com.braleto.slidemultishows.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

@Entity
public class Slide {
	@Id
	@GeneratedValue
	protected Integer id;
	
	/**
	 * New slides start at Integer.MAX_VALUE, so under SlideShow's ascending sortOrder ordering
	 * they land after every slide already given a position; SlideHandle.setOrder overwrites this
	 * value.
	 */
	protected Integer sortOrder = Integer.MAX_VALUE;
	
	@Column(length=1000)
	protected String imageUrl;
	
	@Lob
	protected String secondaryImageUrl;
	
	@Column(length=1000)
	protected String slideClasses;
	
	@Column(length=10000)
	protected String slideText;

	@Column(length=10000)
	protected String headerText;

	@Column(length=10000)
	protected String secondaryText;
	
	@Column(length=10000)
	protected String slideUrl;
	
	/**
	 * Defaults to SHOW, and getShowableSlides also treats a null status as showable, so rows
	 * stored without a status still appear.
	 */
	protected SlideStatus slideStatus = SlideStatus.SHOW;
	
	@Lob
	protected String comments;
	
	/**
	 * SlideShow.slides declares no mappedBy, so it is not the inverse of this field; code that
	 * links a slide to a show sets both sides, as SlideShowHandle.createSlide does.
	 */
	@ManyToOne
	protected SlideShow slideShow;
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public Integer getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSlideClasses() {
		return slideClasses;
	}

	public void setSlideClasses(String slideClasses) {
		this.slideClasses = slideClasses;
	}

	public String getSlideText() {
		return slideText;
	}

	public void setSlideText(String slideText) {
		this.slideText = slideText;
	}
	
	public SlideShow getSlideShow() {
		return slideShow;
	}

	public void setSlideShow(SlideShow slideShow) {
		this.slideShow = slideShow;
	}
	
	public String getSlideUrl() {
		return slideUrl;
	}

	public void setSlideUrl(String slideUrl) {
		this.slideUrl = slideUrl;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
	
	

	public SlideStatus getSlideStatus() {
		return slideStatus;
	}

	public void setSlideStatus(SlideStatus slideStatus) {
		this.slideStatus = slideStatus;
	}

	public String getSecondaryImageUrl() {
		return secondaryImageUrl;
	}

	public void setSecondaryImageUrl(String secondaryImageUrl) {
		this.secondaryImageUrl = secondaryImageUrl;
	}

	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public String getSecondaryText() {
		return secondaryText;
	}

	public void setSecondaryText(String secondaryText) {
		this.secondaryText = secondaryText;
	}

	
}
