/*
 * Stores an uploaded slide image through a named resource sink and points the slide's imageUrl at
 * it. handleSlideUpload builds a key from the directory prefix, the current time in milliseconds
 * and an extension taken from the upload's file name. It finds the sink by name through the
 * request's location, writes the bytes under that key, and then sets imageUrl to the key with a
 * leading slash. The sink name and the prefix are both settable properties.
 */
package com.braleto.slidemultishows.handles;

import com.braleto.slidemultishows.data.Slide;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.WebAppLocation;
import com.emergentideas.webhandle.files.StreamableResourceSink;

import java.io.IOException;

import javax.annotation.Resource;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.StringUtils;

@Resource(type=ImageUploaderBase.class)
public class ImageUploaderBase {
	protected String staticResourcesSinkName = "staticResources";
	protected String imagesDirectoryPrefix = "img/";

	protected void handleSlideUpload(Location location, Slide focus, FileItem slideImage) throws IOException {
		// A null or empty upload leaves the slide's current imageUrl untouched, so an edit without
		// a new file keeps the old image.
		if((slideImage != null) && (slideImage.getSize() > 0)) {
			// Example: with the default prefix and an upload named photo.png, the key is
			// img/<millis>.png and imageUrl becomes /img/<millis>.png.
			String photoUrl = imagesDirectoryPrefix + System.currentTimeMillis() + "." + getExtension(slideImage);
			StreamableResourceSink sink = findSink(location, staticResourcesSinkName);
			sink.write(photoUrl, slideImage.get());
			focus.setImageUrl("/" + photoUrl);
		}
	}
	
	protected String getExtension(FileItem item) {
		String name = item.getName();
		if(StringUtils.isBlank(name)) {
			return "jpg";
		}
		// With no dot, lastIndexOf returns -1, so substring(0) keeps the whole name as the
		// extension.
		int i = name.lastIndexOf('.');
		name = name.substring(i + 1);
		// A trailing dot leaves an empty extension and a name such as "my file" contains a space;
		// both fall back to jpg.
		if(StringUtils.isEmpty(name) || !StringUtils.isAlphanumeric(name)) {
			return "jpg";
		}
		return name;
	}

	protected StreamableResourceSink findSink(Location location, String sinkName) {
		return (StreamableResourceSink) new WebAppLocation(location).getServiceByName(sinkName);
	}

	public String getStaticResourcesSinkName() {
		return staticResourcesSinkName;
	}
	public void setStaticResourcesSinkName(String staticResourcesSinkName) {
		this.staticResourcesSinkName = staticResourcesSinkName;
	}
	public String getImagesDirectoryPrefix() {
		return imagesDirectoryPrefix;
	}
	public void setImagesDirectoryPrefix(String imagesDirectoryPrefix) {
		this.imagesDirectoryPrefix = imagesDirectoryPrefix;
	}
}
