/*
 * Receives the overall result and per-task outcomes once all tasks report.
 */
package com.obdevan.android.library.async;

import android.os.AsyncTask;

import java.util.Map;

public interface IAsyncFlowControllerCallback<TTask extends AsyncTask>
{
    void onAllTasksCompleted(AsyncFlowControlResult result, Map<TTask, Boolean> tasks);
}
