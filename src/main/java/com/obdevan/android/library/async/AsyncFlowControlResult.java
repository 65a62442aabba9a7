/*
 * Lists the outcomes a group of asynchronous tasks can end in.
 */
package com.obdevan.android.library.async;

public enum  AsyncFlowControlResult
{
    ALL_SUCCESSFUL, PARTIALLY_SUCCESSFUL, ALL_FAILED, UNKNOWN
}
