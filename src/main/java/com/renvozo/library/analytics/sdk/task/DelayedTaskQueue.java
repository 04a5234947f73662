/*
 * Buffers posts in a list until flushTo hands them all to a real TaskQueue and clears the buffer.
 * Each entry keeps its runnable with a delay code: -1 for post, -2 for postAtFront, or the given
 * delay. Flushing sends every at-front entry first, then the rest in arrival order.
 */
package com.renvozo.library.analytics.sdk.task;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class DelayedTaskQueue implements TaskFlushable, TaskQueue {

    private final List<DelayedTask> tasks = new ArrayList<DelayedTask>();

    @Override
    public void flushTo(TaskQueue queue) {
        // 先发送AtFront 再发送其他顺延的。
        int taskNum = tasks.size();
        for (int i = 0; i < taskNum; ++i) {
            DelayedTask task = tasks.get(i);
            // -2: post at front
            if (task.delayMillis == -2L) {
                queue.postAtFront(task.runnable);
                // Removing while walking forward needs the index and bound stepped back, so the
                // element shifted into slot i is not skipped.
                tasks.remove(i);
                --i;
                --taskNum;
            }
        }
        taskNum = tasks.size();
        for (int i = 0; i < taskNum; ++i) {
            DelayedTask task = tasks.get(i);
            // -1: post without delay
            if (task.delayMillis == -1L) {
                queue.post(task.runnable);
            } else {
                // A postDelayed call with delay -1 is flushed as a plain post, since only the code
                // is compared.
                queue.postDelayed(task.runnable, task.delayMillis);
            }
        }
        tasks.clear();
    }

    @Override
    public void post(@NonNull Runnable runnable) {
        tasks.add(new DelayedTask(runnable));
    }

    @Override
    public void postDelayed(@NonNull Runnable runnable, long delayMillis) {
        tasks.add(new DelayedTask(runnable, delayMillis));
    }

    @Override
    public void postAtFront(@NonNull Runnable runnable) {
        tasks.add(new DelayedTask(runnable, -2L));
    }

    @Override
    public void remove(@NonNull Runnable runnable) {
        try {
            // Entries match on the runnable alone, so every buffered copy of it is removed
            // whatever its delay code.
            DelayedTask task = new DelayedTask(runnable);
            while (tasks.remove(task)) {
                ;
            }
        } catch (Exception e) {
        }
    }

    private static class DelayedTask {
        final long delayMillis;
        final Runnable runnable;

        DelayedTask(Runnable runnable) {
            this.runnable = runnable;
            this.delayMillis = -1L;
        }

        DelayedTask(Runnable runnable, long delayMillis) {
            this.runnable = runnable;
            this.delayMillis = delayMillis;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DelayedTask && runnable.equals(((DelayedTask) o).runnable);
        }
    }
}
