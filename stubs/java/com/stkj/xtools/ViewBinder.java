// Stand-in for the xtools library's ViewBinder (not served by any registry): fills @Bind fields and wires their click methods.
package com.stkj.xtools;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewBinder<T> {
    private final IBind<T> mOwner;

    public ViewBinder(IBind<T> owner) {
        mOwner = owner;
    }

    /** Sets every @Bind field of the owner's class and its app superclasses (private ones too) to owner.id(id). */
    public void initViews() {
        Object target = mOwner.getClassOwner();
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Bind b = f.getAnnotation(Bind.class);
                if (b == null) continue;
                f.setAccessible(true);
                try {
                    f.set(target, mOwner.id(b.id()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** For each @Bind with an onClick name, a click on the view calls owner.name(View). */
    public void bindClicks() {
        final Object target = mOwner.getClassOwner();
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Bind b = f.getAnnotation(Bind.class);
                View v = b == null || b.onClick().isEmpty() ? null : mOwner.id(b.id());
                if (v == null) continue;
                final Method m;
                try {
                    m = target.getClass().getMethod(b.onClick(), View.class);
                    m.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                }
                v.setOnClickListener(view -> {
                    try {
                        m.invoke(target, view);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        }
    }
}
