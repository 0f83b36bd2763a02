/*
 * Stand-in for Firebase JobDispatcher's Job: the service to run and its tag.
 */
package com.firebase.jobdispatcher;

public final class Job {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    final Class<? extends JobService> service;
    final String tag;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * No checks here; the library's build rejects a missing service or tag.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
