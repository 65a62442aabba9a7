/*
 * Runs a set of AsyncTasks in parallel and tells one callback when every task has reported an
 * outcome. The tasks map holds each task with null until it reports, then true for success or
 * false for failure. executeTasksAsync starts each task on the thread pool executor with this
 * controller as its only parameter, so a task can call reportSuccess or reportFailure back on it.
 * After every report the map is scanned, and once no null value remains, the callback gets the
 * summarised result and the map itself.
 */
package com.obdevan.android.library.async;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AsyncFlowController<TTask extends AsyncTask>
{
    // Data members.
    private Map<TTask, Boolean> tasks;
    private IAsyncFlowControllerCallback callback;

    public AsyncFlowController(ArrayList<TTask> tasks, IAsyncFlowControllerCallback callback)
    {
        // Each task starts as null, meaning it has not reported yet; the same task instance listed
        // twice shares one entry.
        this.tasks = new HashMap<>();

        for (TTask task: tasks)
            this.tasks.put(task, null);

        this.callback = callback;
    }

    // Properties.
    public Map<TTask, Boolean> getTasks()
    {
        return tasks;
    }

    /**
     * Replacing the tasks resets every outcome to null but does not start them.
     */
    public void setTasks(ArrayList<TTask> tasks)
    {
        this.tasks = new HashMap<>();

        for (TTask task: tasks)
            this.tasks.put(task, null);
    }

    public IAsyncFlowControllerCallback getCallback()
    {
        return callback;
    }

    public void setCallback(IAsyncFlowControllerCallback callback)
    {
        this.callback = callback;
    }

    public void executeTasksAsync()
    {
        // With no tasks the callback fires at once with UNKNOWN and a null map, and nothing is
        // executed.
        if (getTasks() == null || getTasks().size() == 0)
            callback.onAllTasksCompleted(AsyncFlowControlResult.UNKNOWN, null);
        else
            for (Map.Entry<TTask, Boolean> entry : getTasks().entrySet())
            {
                final TTask task = entry.getKey();
                final AsyncFlowController FLOW_CONTROLLER = this;

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AsyncFlowController[]{FLOW_CONTROLLER});
            }
    }

    public void reportSuccess(TTask task)
    {
        if (getTasks().containsKey(task))
            getTasks().put(task, true);

        // A report for a task not in the map changes nothing but still runs the completion check,
        // and a report after completion calls the callback again.
        if (allTasksAreComplete())
            callback.onAllTasksCompleted(getResult(), getTasks());
    }

    public void reportFailure(TTask task)
    {
        if (getTasks().containsKey(task))
            getTasks().put(task, false);

        if (allTasksAreComplete())
            callback.onAllTasksCompleted(getResult(), getTasks());
    }

    private boolean allTasksAreComplete()
    {
        boolean result = true;

        // A null or empty map counts as complete.
        if (getTasks() != null && getTasks().size() > 0)
        {
            for (Map.Entry<TTask, Boolean> task : getTasks().entrySet())
            {
                if (task.getValue() == null)
                {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    private AsyncFlowControlResult getResult()
    {
        // For outcomes true, false, true the loop yields PARTIALLY_SUCCESSFUL; for false, false it
        // yields ALL_FAILED; for all true it stays ALL_SUCCESSFUL.
        AsyncFlowControlResult result = AsyncFlowControlResult.UNKNOWN;

        if (getTasks() != null && getTasks().size() > 0)
        {
            boolean atLeastOneSuccess = false;
            result = AsyncFlowControlResult.ALL_SUCCESSFUL;

            for (Map.Entry<TTask, Boolean> task : getTasks().entrySet())
            {
                if (task.getValue() == null || !task.getValue())
                    result = AsyncFlowControlResult.PARTIALLY_SUCCESSFUL;

                if (task.getValue())
                    atLeastOneSuccess = true;
            }

            if (!atLeastOneSuccess)
                result = AsyncFlowControlResult.ALL_FAILED;
        }

        return result;
    }
}
