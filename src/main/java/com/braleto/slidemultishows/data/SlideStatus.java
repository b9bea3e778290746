/*
 * The two visibility states of a slide; HIDE keeps it out of getShowableSlides.
 */
package com.braleto.slidemultishows.data;

public enum SlideStatus {
	SHOW,
	HIDE;
}
