/*
 * One operation: move this object's queued tasks into the given TaskQueue.
 */
package com.renvozo.library.analytics.sdk.task;

interface TaskFlushable {

    void flushTo(TaskQueue queue);
}
