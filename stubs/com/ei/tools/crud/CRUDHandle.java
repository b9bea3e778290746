// Stands in for the host web framework's type, which no registry serves.
package com.ei.tools.crud;

import com.emergentideas.webhandle.InvocationContext;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.assumptions.oak.RequestMessages;
import com.emergentideas.webhandle.assumptions.oak.interfaces.User;
import com.emergentideas.webhandle.eventbus.EventBus;
import com.emergentideas.webhandle.handlers.Handle;
import com.emergentideas.webhandle.handlers.HttpMethod;
import com.emergentideas.webhandle.output.Show;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaQuery;
import javax.ws.rs.Path;

/**
 * Create, edit, delete, list and reorder for the entity class named by the generic argument,
 * under the subclass's @Path.
 */
public abstract class CRUDHandle<T> {
	@Resource
	protected EntityManager entityManager;
	@Resource
	protected EventBus applicationEventBus;

	@SuppressWarnings("unchecked")
	protected Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

	public abstract String getTemplatePrefix();

	@Handle(value = "/create", method = HttpMethod.GET)
	@Template @Wrap("app_page")
	public Object createGet(InvocationContext context, User user, Location location) {
		addAssociatedData(context, null, location);
		return getTemplatePrefix() + "create";
	}

	@Handle(value = "/create", method = HttpMethod.POST)
	@Template @Wrap("app_page")
	public Object createPost(InvocationContext context, T focus, Location location, RequestMessages messages) {
		entityManager.persist(focus);
		emit("/object/create", focus);
		return new Show(getUrlPrefix() + "/list");
	}

	@Handle(value = "/{id:\\d+}", method = HttpMethod.GET)
	@Template @Wrap("app_page")
	public Object editGet(InvocationContext context, User user, Integer id, Location location) {
		T focus = entityManager.find(entityClass, id);
		location.put("focus", focus);
		addAssociatedData(context, focus, location);
		return getTemplatePrefix() + "edit";
	}

	@Handle(value = "/{id:\\d+}", method = HttpMethod.POST)
	@Template @Wrap("app_page")
	public Object editPost(InvocationContext context, User user, T focus, Location location, RequestMessages messages) {
		emit("/object/update", focus);
		return new Show(getPostEditURL(context, focus, location, messages));
	}

	@Handle(value = "/{id:\\d+}/delete", method = HttpMethod.POST)
	@Template @Wrap("app_page")
	public Object deletePost(InvocationContext context, User user, T focus, Location location, RequestMessages messages) {
		emit("/object/delete", focus);
		deleteTheObject(context, user, focus);
		return new Show(getPostDeleteURL(context, focus, location, messages));
	}

	public void deleteTheObject(InvocationContext context, User user, T focus) {
		entityManager.remove(focus);
	}

	/**
	 * The ids come in their new order; each entity gets its position from 0.
	 */
	@Handle(value = "/sort", method = HttpMethod.POST)
	public void sortRows(InvocationContext context, User user, String[] order, Location location) {
		ObjectSort sort = new ObjectSort();
		for(int i = 0; i < order.length; i++) {
			T entity = entityManager.find(entityClass, Integer.valueOf(order[i]));
			setOrder(entity, i);
			sort.getObjects().add(entity);
		}
		emit("/object/sort", sort);
	}

	protected void setOrder(T entity, int order) {
	}

	@Handle(value = "/list", method = HttpMethod.GET)
	@Template @Wrap("app_page")
	public Object list(InvocationContext context, User user, Location location) {
		CriteriaQuery<T> query = entityManager.getCriteriaBuilder().createQuery(entityClass);
		List<T> all = entityManager.createQuery(query.select(query.from(entityClass))).getResultList();
		location.put("table", createDataTable(all));
		location.put("tileTemplate", getTileTemplate());
		location.put("tileDataTemplate", getTileDataTemplate());
		return getTemplatePrefix() + "list";
	}

	public TableDataModel createDataTable(List<T> items) {
		return new TableDataModel(determinePropertyNames(), items, getUrlPrefix() + "/create", getUrlPrefix() + "/sort");
	}

	/**
	 * The entity's readable properties that hold a plain value, id left out.
	 */
	protected List<String> determinePropertyNames() {
		List<String> names = new ArrayList<String>();
		try {
			for(PropertyDescriptor p : Introspector.getBeanInfo(entityClass, Object.class).getPropertyDescriptors()) {
				Class<?> type = p.getPropertyType();
				if(p.getReadMethod() != null && !"id".equals(p.getName()) && (type.isPrimitive() || type.isEnum()
						|| type == String.class || type == Boolean.class || Number.class.isAssignableFrom(type))) {
					names.add(p.getName());
				}
			}
		} catch(IntrospectionException e) {
			throw new RuntimeException(e);
		}
		return names;
	}

	protected void addAssociatedData(InvocationContext context, T focus, Location location) {
	}

	public String getTileTemplate() {
		return "crud/tile";
	}

	public String getTileDataTemplate() {
		return "crud/tile-data";
	}

	public String getUrlPrefix() {
		return getClass().getAnnotation(Path.class).value();
	}

	protected String getPostEditURL(InvocationContext context, T focus, Location location, RequestMessages messages) {
		return getUrlPrefix() + "/list";
	}

	protected String getPostDeleteURL(InvocationContext context, T focus, Location location, RequestMessages messages) {
		return getUrlPrefix() + "/list";
	}

	protected void emit(String event, Object focus) {
		if(applicationEventBus != null) {
			applicationEventBus.emit(event, focus);
		}
	}
}
