/*
 * Turns a request subclass's annotated fields into its parameter map by reflection; BasicHttp then
 * sends that map.
 */
package com.weldatra.sdk.bisnet;

import com.weldatra.sdk.net.BasicHttp;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request whose parameters are its fields marked with {@link RequestParameter}, sent under the
 * field names when they are not null.
 */
public abstract class PARequest<T> extends BasicHttp<T> {

    protected PARequest(Class<T> responseClass, IRequestCallBack<T> callback) {
        super(responseClass, callback);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new LinkedHashMap<>();
        // Walks from the concrete class up to PARequest, not including it, so annotated fields
        // declared in intermediate subclasses are sent too. The LinkedHashMap puts a subclass's
        // fields before its parents' fields.
        for (Class<?> c = getClass(); c != null && c != PARequest.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(RequestParameter.class)) continue;
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    // Values become text through String.valueOf, so an int 600 is sent as "600".
                    if (value != null) params.put(field.getName(), String.valueOf(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }
}
