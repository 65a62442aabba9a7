/*
 * Lets a task expose one arbitrary object through getInfo.
 */
package com.obdevan.android.library.async;

public interface ITaskForFlowControl
{
    Object getInfo();
}
