package com.obdevan.android.library.model;

/**
 * Where a study aid is pinned: a subject and one of its topics (folders).
 */
public class PinLocation {

    /**
     * Both are stored as passed. Neither is checked for null.
     */
    private Subject subject;
    private Folder topic;

    public PinLocation(Subject subject, Folder topic) {
        this.subject = subject;
        this.topic = topic;
    }

    public Subject getSubject() {
        return subject;
    }

    public Folder getTopic() {
        return topic;
    }
}
