/*
 * Replacement for AndroidEventBus (org.simple.eventbus), with the members the app calls.
 * register() finds the @Subscriber methods with one parameter up the subscriber's class
 * hierarchy (private ones too) and holds the subscriber weakly, until unregister() drops them;
 * post() calls each method whose parameter type fits the event, on the thread its ThreadMode
 * names. ASYNC methods run on one background thread in post order. A method that throws is
 * logged and does not stop the others.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class EventBus {

    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus S_DEFAULT = new EventBus();

    private final List<Subscription> mSubscriptions = new CopyOnWriteArrayList<>();

    private final ExecutorService mAsync = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "EventBus-async");
            t.setDaemon(true);
            return t;
        }
    });

    public static EventBus getDefault() {
        return S_DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        for (Class<?> c = subscriber.getClass(); c != null && !isSystemClass(c.getName()); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber annotation = m.getAnnotation(Subscriber.class);
                if (annotation == null || m.getParameterTypes().length != 1 || isRegistered(subscriber, m)) {
                    continue;
                }
                m.setAccessible(true);
                mSubscriptions.add(new Subscription(subscriber, m, annotation));
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (Subscription s : mSubscriptions) {
            if (s.target.get() == subscriber) {
                mSubscriptions.remove(s);
            }
        }
    }

    public void post(final Object event) {
        for (final Subscription s : mSubscriptions) {
            final Object target = s.target.get();
            if (target == null) {
                mSubscriptions.remove(s);
                continue;
            }
            // Only subscribers with the default tag are ever called. AndroidEventBus also delivers
            // to methods whose @Subscriber tag matches the tag given to post(event, tag), but this
            // stub has no tagged post, so a method with any other tag never receives an event.
            if (!DEFAULT_TAG.equals(s.tag) || !s.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    s.invoke(target, event);
                }
            };
            if (s.mode == ThreadMode.ASYNC) {
                mAsync.execute(call);
            } else if (s.mode == ThreadMode.MAIN) {
                new Handler(Looper.getMainLooper()).post(call);
            } else {
                call.run();
            }
        }
    }

    private boolean isRegistered(Object subscriber, Method m) {
        for (Subscription s : mSubscriptions) {
            if (s.target.get() == subscriber && s.method.equals(m)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSystemClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static final class Subscription {
        final WeakReference<Object> target;
        final Method method;
        final String tag;
        final ThreadMode mode;

        Subscription(Object target, Method method, Subscriber annotation) {
            this.target = new WeakReference<>(target);
            this.method = method;
            this.tag = annotation.tag();
            this.mode = annotation.mode();
        }

        void invoke(Object target, Object event) {
            try {
                method.invoke(target, event);
            } catch (Throwable e) {
                Log.e("EventBus", "subscriber " + method + " failed", e);
            }
        }
    }
}
