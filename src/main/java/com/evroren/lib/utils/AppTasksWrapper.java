/*
 * Holds one shared instance, created when getInstance first loads Loader, that reports whether an
 * AsyncTask is RUNNING and cancels it, with interruption, only in that state.
 */
package com.evroren.lib.utils;

import android.os.AsyncTask;

public class AppTasksWrapper {

    public static AppTasksWrapper getInstance() {
        return AppTasksWrapper.Loader.INSTANCE;
    }

    public void closeExecutedTask(AsyncTask task) {
        if (task != null && taskIsRunning(task)) {
            task.cancel(true);
        }
    }

    public boolean taskIsRunning(AsyncTask task) {
        return (task != null && task.getStatus() == AsyncTask.Status.RUNNING);
    }

    private static class Loader {

        static volatile AppTasksWrapper INSTANCE = new AppTasksWrapper();
    }
}
