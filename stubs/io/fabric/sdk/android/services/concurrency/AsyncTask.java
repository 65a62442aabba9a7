// Stand-in for Fabric's io.fabric.sdk.android.services.concurrency.AsyncTask (not served here): a
// working AsyncTask, handed on to android.os.AsyncTask.
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
