/*
 * Stand-in for the Nexo vendor SDK's query of device data on the "Vision" server (no registry
 * serves it): the device's Dordelix id and how many of its newest events. Only the members called.
 */
package com.dordelix.sdk.builder;

public final class SearchBy {
    private final String serial;
    private final int limit;

    private SearchBy(String serial, int limit) {
        this.serial = serial;
        this.limit = limit;
    }

    public String getSerial() {
        return serial;
    }

    public int getLimit() {
        return limit;
    }

    public static final class Builder {
        private String serial;
        private int limit;

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setSerial(String serial) {
            this.serial = serial;
            return this;
        }

        public SearchBy create() {
            return new SearchBy(serial, limit);
        }
    }
}
