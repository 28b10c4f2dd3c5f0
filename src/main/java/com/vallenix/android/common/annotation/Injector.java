package com.vallenix.android.common.annotation;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the {@link ViewId} fields of a target, its superclasses included, with the views that the
 * source (an Activity, a View or a Dialog) finds by those ids. A view that is not found is set as
 * null.
 */
public final class Injector {

    private Injector() {
    }

    public static void inject(Object target, Object source) {
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class;
             clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(target, findViewById(source, viewId.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static View findViewById(Object source, int id) {
        if (source instanceof Activity) {
            return ((Activity) source).findViewById(id);
        } else if (source instanceof View) {
            return ((View) source).findViewById(id);
        } else if (source instanceof Dialog) {
            return ((Dialog) source).findViewById(id);
        }
        throw new IllegalArgumentException("Cannot find views in " + source.getClass().getName());
    }
}
