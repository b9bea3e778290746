// Stands in for the host web framework's type, which no registry serves.
package com.emergentideas.webhandle.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventBus {
	protected List<Object> listeners = new ArrayList<Object>();

	public void register(Object listener) {
		listeners.add(listener);
	}

	/**
	 * Calls each registered @EventListener method that names the event and whose parameter
	 * accepts the focus.
	 */
	public void emit(String event, Object focus) {
		for(Object listener : listeners) {
			for(Method m : listener.getClass().getMethods()) {
				EventListener el = m.getAnnotation(EventListener.class);
				if(el != null && Arrays.asList(el.value()).contains(event) && m.getParameterTypes().length == 1
						&& m.getParameterTypes()[0].isInstance(focus)) {
					try {
						m.invoke(listener, focus);
					} catch(ReflectiveOperationException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}
}
