package com.sellevan.igo;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import com.renredex.imagepicker.AndroidImagePicker;
import com.sellevan.igo.entity.ConfigInfo;
import com.sellevan.igo.utils.AstroUtils;
import com.sellevan.igo.utils.LoginPendingAction;

import org.simple.eventbus.EventBus;

/**
 * IgoApp as a fresh process starts it. Robolectric keeps the app's classes, and so their static
 * state, from one test to the next; this puts that state back before IgoApp starts.
 */
public class FreshIgoApp extends IgoApp {

    @Override
    public void onCreate() {
        try {
            // Only the static fields of these classes are put back. Static state in other classes
            // carries over between tests.
            for (Class<?> type : new Class<?>[] { IgoApp.class, ConfigInfo.class, ActivityStack.class, AstroUtils.class }) {
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Final statics are left as they are, even final maps and collections.
                    if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    // Maps and collections are emptied in place, so anything still holding the
                    // same object sees them empty.
                    if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    } else if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (value instanceof Activity || value instanceof IgoApp) {
                        // References to activities and to an earlier app are dropped, so the
                        // previous test's objects are not used again.
                        field.set(null, null);
                    } else if (value != null && field.getType().getName().startsWith("com.sellevan.igo.entity.")) {
                        // Entity-typed fields get a new no-argument instance. A type without one
                        // throws, and the test fails at start-up.
                        field.set(null, field.getType().newInstance());
                    }
                }
            }
            // The picker singleton's listeners and settings, as a new instance holds them.
            Constructor<AndroidImagePicker> init = AndroidImagePicker.class.getDeclaredConstructor();
            init.setAccessible(true);
            // A private no-argument constructor gives the state a new process would start with.
            AndroidImagePicker fresh = init.newInstance();
            for (Field field : AndroidImagePicker.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    // Instance fields are copied into the existing singleton instead of replacing
                    // it, so code already holding getInstance() sees the reset.
                    field.set(AndroidImagePicker.getInstance(), field.get(fresh));
                }
            }
            // A new process has no event subscribers: drop those the screens of earlier tests left.
            Field subscriptions = EventBus.class.getDeclaredField("mSubscriptions");
            subscriptions.setAccessible(true);
            ((Collection<?>) subscriptions.get(EventBus.getDefault())).clear();
        } catch (ReflectiveOperationException e) {
            // Any failure to reset stops the app from starting, rather than letting it run on an
            // earlier test's state.
            throw new IllegalStateException(e);
        }
        // Everything is reset before super.onCreate(), so start-up reads only fresh state.
        LoginPendingAction.reset();
        super.onCreate();
    }
}
