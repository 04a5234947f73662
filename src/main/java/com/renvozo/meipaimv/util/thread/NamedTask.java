/*
 * Runs execute under the task's name by renaming the current thread for the call and restoring its
 * previous name afterwards.
 */
package com.renvozo.meipaimv.util.thread;

/**
 * A task with a name: the thread that runs it carries the name while {@link #execute()} runs.
 * A task may override {@link #run()} instead of {@link #execute()}.
 */
public abstract class NamedTask implements Runnable {

    private final String name;

    public NamedTask(String name) {
        this.name = name;
    }

    public void execute() {
    }

    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);
        try {
            execute();
        } finally {
            // The finally block restores the name even when execute throws. Without it, a pooled
            // thread would keep a finished task's name.
            thread.setName(oldName);
        }
    }
}
