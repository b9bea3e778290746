/*
 * Runs the plug-in's handles and service outside a web server by building them, wiring them
 * together and driving them as a series of requests. The constructor puts a file-writing sink into
 * the web app location. It then fills each part's @Resource fields from a fixed list of objects,
 * by type, and registers each part on a shared event bus. request then runs one job at a time
 * inside its own transaction and child location, and clears the shared entity manager afterwards.
 * main strings such requests into a sample session, and describe turns the results into printable
 * values.
 */
package com.braleto.slidemultishows.example;

import com.braleto.slidemultishows.data.Slide;
import com.braleto.slidemultishows.data.SlideShow;
import com.braleto.slidemultishows.data.SlideStatus;
import com.braleto.slidemultishows.handles.ImageUploaderBase;
import com.braleto.slidemultishows.handles.LoadAllSlideshows;
import com.braleto.slidemultishows.handles.SlideHandle;
import com.braleto.slidemultishows.handles.SlideShowHandle;
import com.braleto.slidemultishows.pagedataloaders.SlideshowPageDataLoader;
import com.braleto.slidemultishows.services.SlidesService;
import com.ei.tools.crud.TableDataModel;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.eventbus.EventBus;
import com.emergentideas.webhandle.exceptions.CouldNotHandle;
import com.emergentideas.webhandle.files.StreamableResourceSink;
import com.emergentideas.webhandle.output.Show;
import com.emergentideas.webhandle.templates.TripartateTemplate;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * Does the host framework's part, which no registry serves: it wires the plug-in's classes, acts
 * as a signed-in page editor and runs each job as a request would. The tests use the same wiring.
 */
public class SlideshowsExample {
	/**
	 * One job run inside a request. It is given that request's location, and what it returns is
	 * what request returns.
	 */
	public interface Call {
		Object run(Location location) throws Exception;
	}

	/**
	 * One manager is shared by every part and every request. Because request clears it after each
	 * job, entities loaded in one job are detached in the next, which is why main looks them up
	 * again with find inside each lambda.
	 */
	public EntityManager entityManager = Persistence.createEntityManagerFactory("slide-multi-shows").createEntityManager();
	public EventBus applicationEventBus = new EventBus();
	public SlidesService slidesService = new SlidesService();
	public ImageUploaderBase imageUploaderBase = new ImageUploaderBase();
	public SlideHandle slideHandle = new SlideHandle();
	public SlideShowHandle slideShowHandle = new SlideShowHandle();
	public LoadAllSlideshows loadAllSlideshows = new LoadAllSlideshows();
	public SlideshowPageDataLoader pageDataLoader = new SlideshowPageDataLoader();

	// the web app's location, where the site registers its services
	public Location webApp = new Location(null);
	// the location of the last request
	public Location location;
	/**
	 * When true, request prints each step's name, its described result and its location.
	 */
	public boolean verbose;

	public SlideshowsExample(final File staticResources) throws IllegalAccessException {
		// The sink writes each key as a path under the given folder and creates missing folders
		// first, so a key such as img/1.png lands in staticResources/img/1.png.
		webApp.put("staticResources", (StreamableResourceSink) (key, data) -> {
			File file = new File(staticResources, key);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), data);
		});
		Object[] parts = { slidesService, imageUploaderBase, slideHandle, slideShowHandle, loadAllSlideshows, pageDataLoader };
		// The values a field can be filled from are the parts themselves plus the entity manager
		// and the event bus.
		List<Object> wired = new ArrayList<Object>(Arrays.asList(parts));
		wired.add(entityManager);
		wired.add(applicationEventBus);
		for(Object part : parts) {
			// The loop walks up the superclasses as well, so fields declared in a base class are
			// filled too.
			for(Class<?> c = part.getClass(); c != null; c = c.getSuperclass()) {
				for(Field f : c.getDeclaredFields()) {
					if(!f.isAnnotationPresent(Resource.class)) {
						continue;
					}
					// Needed because the annotated fields are not public.
					f.setAccessible(true);
					// Every wired value whose type fits is assigned, so when two fit, the one
					// later in the list wins. A field that no value fits keeps what it had.
					for(Object w : wired) {
						if(f.getType().isInstance(w)) {
							f.set(part, w);
						}
					}
				}
			}
			// Each part is registered only after its fields are set, so an event it receives can
			// already use its entity manager.
			applicationEventBus.register(part);
		}
	}

	/**
	 * Runs the call as one request: a new location, a transaction around it, the entity manager
	 * cleared after it.
	 */
	public Object request(String step, Call call) throws Exception {
		// A fresh location per job, with webApp as parent, so values from the previous job are
		// gone. It is kept in the field so callers can read what the job put there.
		location = new Location(webApp);
		entityManager.getTransaction().begin();
		try {
			Object result = call.run(location);
			// The print runs before the commit, so a step is printed even when its commit then
			// fails.
			if(verbose) {
				System.out.println(step + ": " + describe(result) + " " + describe(location));
			}
			entityManager.getTransaction().commit();
			return result;
		} finally {
			// Reached after a failed call or commit; the transaction is still active then, and
			// rolling it back lets the next request begin a new one.
			if(entityManager.getTransaction().isActive()) {
				entityManager.getTransaction().rollback();
			}
			// Detaches every entity, so the next request's find loads a new instance instead of
			// returning this request's.
			entityManager.clear();
		}
	}

	public static FileItem upload(String name, byte[] data) throws IOException {
		// A file item under the form field name slideImage with the given file name; isFormField
		// is false, so it counts as an uploaded file.
		FileItem item = new DiskFileItemFactory().createItem("slideImage", null, false, name);
		try(OutputStream out = item.getOutputStream()) {
			out.write(data);
		}
		return item;
	}

	/**
	 * Values of the known types become text, and collections and maps are described element by
	 * element; anything else comes back unchanged. For example, a show named Home with one shown
	 * slide one at /img/1.png gives "Home[one SHOW /img/1.png]".
	 */
	protected static Object describe(Object value) {
		if(value instanceof Slide) {
			return ((Slide) value).getSlideText() + " " + ((Slide) value).getSlideStatus() + " " + ((Slide) value).getImageUrl();
		} else if(value instanceof SlideShow) {
			return ((SlideShow) value).getSlideshowName() + describe(((SlideShow) value).getSlides());
		} else if(value instanceof TableDataModel) {
			TableDataModel table = (TableDataModel) value;
			return "columns " + table.getPropertyNames() + ", create link " + table.getCreateNewURL() + ", rows " + describe(table.getItems());
		} else if(value instanceof CouldNotHandle) {
			return "declined";
		} else if(value instanceof Show) {
			return "redirect " + ((Show) value).getUrl();
		} else if(value instanceof Collection) {
			List<Object> l = new ArrayList<Object>();
			for(Object o : (Collection<?>) value) {
				l.add(describe(o));
			}
			return l;
		} else if(value instanceof Map) {
			// LinkedHashMap keeps the source map's iteration order in the output.
			Map<Object, Object> m = new LinkedHashMap<Object, Object>();
			for(Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				m.put(e.getKey(), describe(e.getValue()));
			}
			return m;
		}
		return value;
	}

	/**
	 * Args: a slideshow name, then image files; the images go to target/static-resources/img/.
	 */
	public static void main(String[] args) throws Exception {
		final SlideshowsExample ex = new SlideshowsExample(new File("target/static-resources"));
		final EntityManager em = ex.entityManager;
		ex.verbose = true;
		final SlideShow show = new SlideShow();
		// args[0] is required; with no arguments this line throws.
		show.setSlideshowName(args[0]);
		ex.request("create slideshow", l -> ex.slideShowHandle.createPost(null, show, l, null));
		// Read after the request, once the commit has stored the show and its id is set.
		final Integer id = show.getId();
		ex.request("create-slide form", l -> ex.slideShowHandle.createSlideForm(l, id));
		List<String> ids = new ArrayList<String>();
		for(int i = 1; i < args.length; i++) {
			final File file = new File(args[i]);
			final Slide slide = new Slide();
			slide.setSlideText(file.getName());
			final FileItem image = upload(file.getName(), Files.readAllBytes(file.toPath()));
			// The show is looked up again inside the request because the instance from the earlier
			// request is detached.
			ex.request("add slide", l -> ex.slideShowHandle.createSlide(l, em.find(SlideShow.class, id), slide, image));
			// Each id is put first, so the list ends newest first. With slides 2, 3 and 4 it reads
			// [4, 3, 2]; the reorder then reverses the order, the last element is the first slide
			// added and the first element is the last added.
			ids.add(0, "" + slide.getId());
		}
		ex.request("edit screen", l -> ex.slideShowHandle.editGet(null, null, id, l));
		ex.request("reorder " + ids, l -> {
			ex.slideHandle.sortRows(null, null, ids.toArray(new String[0]), l);
			return null;
		});
		ex.request("hide first slide", l -> {
			Slide first = em.find(Slide.class, Integer.valueOf(ids.get(ids.size() - 1)));
			first.setSlideStatus(SlideStatus.HIDE);
			return ex.slideHandle.editPost(null, null, first, l, null, null);
		});
		ex.request("index.html", l -> ex.loadAllSlideshows.loadSlides("index.html", l));
		for(final String key : new String[] { SlideshowPageDataLoader.LOAD_SINGLE_SLIDESHOW_BY_NAME_KEY, SlideshowPageDataLoader.LOAD_SINGLE_SLIDESHOW_BY_ID_KEY }) {
			ex.request("page data " + key, l -> {
				TripartateTemplate template = new TripartateTemplate();
				// A key ending in Id is given the slideshow's id as text; any other key is given
				// its name.
				template.getTemplateData().put(key, key.endsWith("Id") ? "" + id : show.getSlideshowName());
				l.put("pageIsEditable", true);
				ex.pageDataLoader.loadData(null, l, template, "index");
				return null;
			});
		}
		ex.request("delete last slide", l -> ex.slideHandle.deletePost(null, null, em.find(Slide.class, Integer.valueOf(ids.get(0))), l, null));
		ex.request("list slideshows", l -> ex.slideShowHandle.list(null, null, l));
		ex.request("list slides", l -> ex.slideHandle.list(null, null, l));
		ex.request("index.html", l -> ex.loadAllSlideshows.loadSlides("index.html", l));
	}
}
