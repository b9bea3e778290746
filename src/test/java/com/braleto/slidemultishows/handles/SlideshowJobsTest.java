/*
 * Checks the slideshow handles, the slides service and the page loaders through the
 * SlideshowsExample wiring. Each test gets a new wiring over its own temporary folder, which takes
 * the stored images. Every step runs as its own request, so entities from earlier steps are
 * detached and each test looks them up again with find inside the next request. The helpers create
 * a show, add a slide through the show handle's create-slide job, and read shows back through the
 * service.
 */
package com.braleto.slidemultishows.handles;

import static org.junit.Assert.*;

import com.braleto.slidemultishows.data.Slide;
import com.braleto.slidemultishows.data.SlideShow;
import com.braleto.slidemultishows.data.SlideStatus;
import com.braleto.slidemultishows.example.SlideshowsExample;
import com.ei.tools.crud.TableDataModel;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.exceptions.CouldNotHandle;
import com.emergentideas.webhandle.output.Show;
import com.emergentideas.webhandle.templates.TripartateTemplate;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SlideshowJobsTest {
	/**
	 * JUnit gives each test a new empty folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected SlideshowsExample ex;

	@Before
	public void wire() throws Exception {
		// A new wiring per test, so no service or handle state carries over from another test.
		ex = new SlideshowsExample(folder.getRoot());
	}

	protected SlideShow createShow(String name) throws Exception {
		SlideShow show = new SlideShow();
		show.setSlideshowName(name);
		ex.request("", l -> ex.slideShowHandle.createPost(null, show, l, null));
		return show;
	}

	protected Slide addSlide(SlideShow show, String text, SlideStatus status) throws Exception {
		Slide slide = new Slide();
		slide.setSlideText(text);
		slide.setSlideStatus(status);
		// The image bytes are the slide's text and its name is the text plus .png, so
		// stored(slide) can be compared with text.getBytes().
		FileItem image = SlideshowsExample.upload(text + ".png", text.getBytes());
		// The show is found again inside this request because the instance from createShow is
		// detached. The redirect must lead back to the show's own page.
		Show redirect = (Show) ex.request("", l -> ex.slideShowHandle.createSlide(l, find(SlideShow.class, show.getId()), slide, image));
		assertEquals("/slideshow/" + show.getId(), redirect.getUrl());
		return slide;
	}

	/**
	 * Called inside request lambdas, so the entity returned is managed by that request's
	 * transaction.
	 */
	protected <T> T find(Class<T> type, Integer id) {
		return ex.entityManager.find(type, id);
	}

	/**
	 * Reads through the service, whose result the cache test shows is the same instance until a
	 * change clears it.
	 */
	protected SlideShow cachedShow(Integer id) throws Exception {
		return (SlideShow) ex.request("", l -> ex.slidesService.getSlideShow(id));
	}

	protected static List<String> texts(List<Slide> slides) {
		List<String> texts = new ArrayList<String>();
		for(Slide s : slides) {
			texts.add(s.getSlideText());
		}
		return texts;
	}

	protected byte[] stored(Slide slide) throws Exception {
		// Resolves the image url under the temporary folder in the same way the example's sink
		// wrote it.
		return Files.readAllBytes(new File(folder.getRoot(), slide.getImageUrl()).toPath());
	}

	@Test
	public void slideshowsAdminListsEditsAndDeletesWithSlides() throws Exception {
		SlideShow show = createShow("Home");
		Slide slide = addSlide(show, "one", SlideStatus.SHOW);
		assertEquals("slide-multi-shows/slideshow/list", ex.request("", l -> ex.slideShowHandle.list(null, null, l)));
		assertEquals(1, ((TableDataModel) ex.location.get("table")).getItems().size());

		assertEquals("slide-multi-shows/slideshow/edit", ex.request("", l -> ex.slideShowHandle.editGet(null, null, show.getId(), l)));
		TableDataModel slides = (TableDataModel) ex.location.get("slidesTable");
		assertEquals("/slideshow/" + show.getId() + "/create-slide", slides.getCreateNewURL());
		assertTrue(slides.getPropertyNames().contains("slideText"));
		// These slide properties must not appear as columns of the show's slide table.
		for(String kept : new String[] { "imageUrl", "secondaryImageUrl", "sortOrder" }) {
			assertFalse(slides.getPropertyNames().contains(kept));
		}

		Show saved = (Show) ex.request("", l -> {
			SlideShow focus = find(SlideShow.class, show.getId());
			focus.setSlideshowName("Main");
			// The show was found in this request, so the name change is flushed at commit. The
			// later read through the service must also see it, so the cached copy has to have been
			// dropped.
			return ex.slideShowHandle.editPost(null, null, focus, l, null);
		});
		assertEquals("/slideshow/list", saved.getUrl());
		assertEquals("Main", cachedShow(show.getId()).getSlideshowName());

		ex.request("", l -> ex.slideShowHandle.deletePost(null, null, find(SlideShow.class, show.getId()), l, null));
		// Deleting the show also removes its slide.
		assertNull(ex.request("", l -> find(Slide.class, slide.getId())));
	}

	@Test
	public void addSlideStoresImageAndAttachesBothWays() throws Exception {
		SlideShow show = createShow("Home");
		assertEquals("slide-multi-shows/slide/create", ex.request("", l -> ex.slideShowHandle.createSlideForm(l, show.getId())));
		assertEquals(show.getId(), ex.location.get("slideshowId"));

		Slide slide = addSlide(show, "one", SlideStatus.SHOW);
		// The stored name is digits with the upload's extension, under /img/.
		assertTrue(slide.getImageUrl(), slide.getImageUrl().matches("/img/\\d+\\.png"));
		assertArrayEquals("one".getBytes(), stored(slide));
		assertEquals(show.getId(), slide.getSlideShow().getId());
		assertEquals(Arrays.asList("one"), texts(cachedShow(show.getId()).getSlides()));
	}

	@Test
	public void slidesAdminCreatesAndEditsWithOptionalImage() throws Exception {
		Slide created = new Slide();
		// A slide created without a show; its image is stored from the extra upload argument.
		Show redirect = (Show) ex.request("", l -> ex.slideHandle.createPost(null, created, l, null, SlideshowsExample.upload("x.gif", new byte[] { 1 })));
		assertEquals("/slide/list", redirect.getUrl());
		assertArrayEquals(new byte[] { 1 }, stored(created));
		assertEquals("slide-multi-shows/slide/list", ex.request("", l -> ex.slideHandle.list(null, null, l)));
		assertEquals("slide-multi-shows/slide/tile-data", ex.location.get("tileDataTemplate"));
		// A slide with no show is sent back to the slide list after an edit or delete.
		assertEquals("/slide/list", ((Show) ex.request("", l -> ex.slideHandle.editPost(null, null, find(Slide.class, created.getId()), l, null, null))).getUrl());
		assertEquals("/slide/list", ((Show) ex.request("", l -> ex.slideHandle.deletePost(null, null, find(Slide.class, created.getId()), l, null))).getUrl());
		assertNull(ex.request("", l -> find(Slide.class, created.getId())));

		SlideShow show = createShow("Home");
		Slide slide = addSlide(show, "one", SlideStatus.SHOW);
		String oldImage = slide.getImageUrl();
		// Both a missing upload and an upload with an empty name and no bytes must keep the old
		// image. A slide that belongs to a show is sent back to that show.
		for(FileItem none : new FileItem[] { null, SlideshowsExample.upload("", new byte[0]) }) {
			assertEquals("/slideshow/" + show.getId(), ((Show) ex.request("", l -> ex.slideHandle.editPost(null, null, find(Slide.class, slide.getId()), l, null, none))).getUrl());
			assertEquals(oldImage, ((Slide) ex.request("", l -> find(Slide.class, slide.getId()))).getImageUrl());
		}
		ex.request("", l -> ex.slideHandle.editPost(null, null, find(Slide.class, slide.getId()), l, null, SlideshowsExample.upload("b.gif", new byte[] { 2 })));
		Slide edited = (Slide) ex.request("", l -> find(Slide.class, slide.getId()));
		// A new upload replaces the url, which then takes the new file's extension.
		assertTrue(edited.getImageUrl().endsWith(".gif"));
		assertArrayEquals(new byte[] { 2 }, stored(edited));
	}

	@Test
	public void deleteSlideTakesItOutOfItsShow() throws Exception {
		SlideShow show = createShow("Home");
		Slide one = addSlide(show, "one", SlideStatus.SHOW);
		addSlide(show, "two", SlideStatus.SHOW);
		assertEquals(2, cachedShow(show.getId()).getSlides().size());
		// Deleting a slide of a show leads back to that show, and the cached show must drop it.
		Show redirect = (Show) ex.request("", l -> ex.slideHandle.deletePost(null, null, find(Slide.class, one.getId()), l, null));
		assertEquals("/slideshow/" + show.getId(), redirect.getUrl());
		assertEquals(Arrays.asList("two"), texts(cachedShow(show.getId()).getSlides()));
		assertNull(ex.request("", l -> find(Slide.class, one.getId())));
	}

	@Test
	public void reorderGivesTheNewOrderThroughTheService() throws Exception {
		SlideShow show = createShow("Home");
		Slide a = addSlide(show, "a", SlideStatus.SHOW), b = addSlide(show, "b", SlideStatus.SHOW), c = addSlide(show, "c", SlideStatus.SHOW);
		// Fills the cache before the reorder, so the check below shows that the reorder reaches
		// the cached show.
		cachedShow(show.getId());
		String[] order = { "" + c.getId(), "" + a.getId(), "" + b.getId() };
		ex.request("", l -> {
			ex.slideHandle.sortRows(null, null, order, l);
			return null;
		});
		assertEquals(Arrays.asList("c", "a", "b"), texts(cachedShow(show.getId()).getSlides()));
		// Positions count from 0, so b, now third, has sort order 2.
		assertEquals(Integer.valueOf(2), cachedShow(show.getId()).getSlides().get(2).getSortOrder());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pageRequestsGetShowableSlidesAndDecline() throws Exception {
		SlideShow show = createShow("Home");
		addSlide(show, "shown", SlideStatus.SHOW);
		addSlide(show, "hidden", SlideStatus.HIDE);
		// The page job declines, leaving the request to go on, after putting the slides of each
		// show under its name, shown slides only.
		assertTrue(ex.request("", l -> ex.loadAllSlideshows.loadSlides("index.html", l)) instanceof CouldNotHandle);
		Map<String, List<Slide>> slideshows = (Map<String, List<Slide>>) ex.location.get("slideshows");
		assertEquals(Arrays.asList("shown"), texts(slideshows.get("Home")));

		assertTrue(ex.request("", l -> ex.loadAllSlideshows.loadSlides("img/a.png", l)) instanceof CouldNotHandle);
		// For a path that is not an html page nothing is added. isEmpty looks only at this
		// location, not at its parent.
		assertTrue(ex.location.isEmpty());
	}

	/**
	 * templateData holds key and value pairs in turn; an odd count makes the last key read past
	 * the end and throw.
	 */
	protected Location pageData(boolean editable, String... templateData) throws Exception {
		TripartateTemplate template = new TripartateTemplate();
		for(int i = 0; i < templateData.length; i += 2) {
			template.getTemplateData().put(templateData[i], templateData[i + 1]);
		}
		ex.request("", l -> {
			l.put("pageIsEditable", editable);
			ex.pageDataLoader.loadData(null, l, template, "index");
			return null;
		});
		return ex.location;
	}

	@Test
	public void pageDataLoadsTheShowByIdOrName() throws Exception {
		SlideShow home = createShow("Home");
		SlideShow other = createShow("Other");
		String byId = "singleSlideShowById", byName = "singleSlideShowByName";

		Location l = pageData(true, byId, "" + other.getId());
		assertEquals("Other", ((SlideShow) l.get("singleSlideShow")).getSlideshowName());
		assertEquals("" + other.getId(), l.get("template_data_" + byId));
		// Only an editable page is given the list of all show names.
		assertEquals(Arrays.asList("Home", "Other"), l.get("availableSlideshowNames"));

		l = pageData(false, byName, "Home");
		assertEquals(home.getId(), ((SlideShow) l.get("singleSlideShow")).getId());
		assertEquals("Home", l.get("template_data_" + byName));
		assertNull(l.get("availableSlideshowNames"));

		// With both keys set, the show found by id is the one loaded, while the name key is still
		// copied into the location.
		l = pageData(false, byId, "" + other.getId(), byName, "Home");
		assertEquals("Other", ((SlideShow) l.get("singleSlideShow")).getSlideshowName());
		assertEquals("Home", l.get("template_data_" + byName));

		// An id that is not a number gives no show instead of an error.
		assertNull(pageData(false, byId, "x").get("singleSlideShow"));
	}

	@Test
	public void cacheIsClearedWhenASlideIsAdded() throws Exception {
		SlideShow show = createShow("Home");
		SlideShow cached = (SlideShow) ex.request("", l -> ex.slidesService.getSlideShow("Home"));
		// A second read by name returns the very same instance, so it comes from the cache.
		assertSame(cached, ex.request("", l -> ex.slidesService.getSlideShow("Home")));
		addSlide(show, "one", SlideStatus.SHOW);
		// Adding a slide must clear the cache, or the old instance without slides would be
		// returned.
		assertEquals(Arrays.asList("one"), texts(((SlideShow) ex.request("", l -> ex.slidesService.getSlideShow("Home"))).getSlides()));
	}

	@Test
	public void extensionRules() throws Exception {
		// The text after the last dot is kept with its case, and a name without a dot is returned
		// whole. A blank name, a trailing dot, or a part holding a character such as a hyphen
		// gives jpg.
		String[][] cases = { { "a.b.PNG", "PNG" }, { "photo", "photo" }, { " ", "jpg" }, { "x.", "jpg" }, { "x.t-z", "jpg" } };
		for(String[] c : cases) {
			assertEquals(c[0], c[1], ex.imageUploaderBase.getExtension(SlideshowsExample.upload(c[0], new byte[0])));
		}
	}
}
