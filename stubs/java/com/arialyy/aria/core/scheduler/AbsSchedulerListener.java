// Stand-in for Aria's AbsSchedulerListener, the base of the generated listener proxies (not served by any registry here).
package com.arialyy.aria.core.scheduler;

import com.arialyy.aria.core.inf.AbsNormalEntity;

/**
 * Base of the {@code <Listener>$$DownloadListenerProxy} classes that forward task callbacks to a
 * registered object. Callbacks arrive on the main thread; a proxy overrides the ones it needs.
 *
 * @param <TASK>   the task type
 * @param <ENTITY> the entity type
 */
public abstract class AbsSchedulerListener<TASK, ENTITY extends AbsNormalEntity> {

    /**
     * Gives the proxy the registered object; called once, before any task callback.
     */
    public void setListener(Object obj) {
    }

    /**
     * The task made progress.
     */
    public void onTaskRunning(TASK task) {
    }

    /**
     * The task finished and its file is complete.
     */
    public void onTaskComplete(TASK task) {
    }
}
