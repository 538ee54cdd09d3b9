// Stand-in for Aria's DownloadReceiver (not served by any registry here).
package com.arialyy.aria.core.download;

import android.app.Activity;
import android.util.Log;

import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registers an object for download callbacks and starts downloads. Every task's callbacks go to
 * every registered proxy, whichever object started the task. Registration and callbacks happen on
 * the main thread.
 */
public class DownloadReceiver {

    private static final String TAG = "Aria";

    private static final String PROXY_SUFFIX = "$$DownloadListenerProxy";

    /**
     * The registered objects with their proxies, in registration order.
     */
    private static final List<Registration> REGISTERED = new ArrayList<>();

    private final Object obj;

    public DownloadReceiver(Object obj) {
        this.obj = obj;
    }

    /**
     * Finds the class {@code <obj's class name>$$DownloadListenerProxy}, creates it, hands it
     * {@code obj} and keeps it for task callbacks. An object without such a class gets no
     * callbacks.
     */
    public void register() {
        if (obj == null) {
            return;
        }
        String proxyName = obj.getClass().getName() + PROXY_SUFFIX;
        try {
            Class<?> proxyClass = Class.forName(proxyName, true, obj.getClass().getClassLoader());
            @SuppressWarnings("unchecked")
            AbsSchedulerListener<DownloadTask, ?> proxy =
                    (AbsSchedulerListener<DownloadTask, ?>) proxyClass.getDeclaredConstructor().newInstance();
            proxy.setListener(obj);
            REGISTERED.add(new Registration(obj, proxy));
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "No " + proxyName + ", nothing registered");
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot create " + proxyName, e);
        }
    }

    /**
     * @param url the address to download
     * @return the download target for that address
     */
    public DownloadTarget load(String url) {
        return new DownloadTarget(url);
    }

    static void dispatchRunning(DownloadTask task) {
        for (AbsSchedulerListener<DownloadTask, ?> proxy : liveProxies()) {
            proxy.onTaskRunning(task);
        }
    }

    static void dispatchComplete(DownloadTask task) {
        for (AbsSchedulerListener<DownloadTask, ?> proxy : liveProxies()) {
            proxy.onTaskComplete(task);
        }
    }

    /**
     * Drops the registrations of destroyed activities, then returns a copy of the proxies, so a
     * callback that registers another object does not disturb the loop.
     */
    private static List<AbsSchedulerListener<DownloadTask, ?>> liveProxies() {
        List<AbsSchedulerListener<DownloadTask, ?>> proxies = new ArrayList<>();
        Iterator<Registration> iterator = REGISTERED.iterator();
        while (iterator.hasNext()) {
            Registration registration = iterator.next();
            if (registration.listener instanceof Activity
                    && ((Activity) registration.listener).isDestroyed()) {
                iterator.remove();
            } else {
                proxies.add(registration.proxy);
            }
        }
        return proxies;
    }

    private static final class Registration {
        final Object listener;
        final AbsSchedulerListener<DownloadTask, ?> proxy;

        Registration(Object listener, AbsSchedulerListener<DownloadTask, ?> proxy) {
            this.listener = listener;
            this.proxy = proxy;
        }
    }
}
