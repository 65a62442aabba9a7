package com.obdevan.android.library.media;

/**
 * Server reply with the storage URL a file is posted to and the signed form fields that
 * authorise the post.
 */
public class AWSResponse {

    public String url;
    public Fields fields;

    public static class Fields {
        public String key;
        public String acl;
        public String policy;
        public String signature;
        public String AWSAccessKeyId;

        public String toString() {
            return "[Fields:"
                    + "key=" + key
                    + ", acl=" + acl
                    + ", policy=" + policy
                    + ", AWSAccessKeyId=" + AWSAccessKeyId
                    + "]";
        }
    }

    public String toString() {
        return "[AWSResponse:"
                + "url=" + url
                + ", fields=" + fields
                + "]";
    }
}
