// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics.HitBuilders), which
// is not served here. Each builder makes the parameter map of one hit for Tracker.send, under the
// plain keys below.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static final String TYPE = "type";
    public static final String CATEGORY = "category";
    public static final String ACTION = "action";
    public static final String LABEL = "label";
    public static final String VARIABLE = "variable";
    public static final String VALUE = "value";

    private static class Builder<T extends Builder<T>> {
        final Map<String, String> hit = new HashMap<>();

        Builder(String type) {
            hit.put(TYPE, type);
        }

        @SuppressWarnings("unchecked")
        T set(String key, String value) {
            hit.put(key, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    /** A screen view (of the tracker's current screen name). */
    public static class AppViewBuilder extends Builder<AppViewBuilder> {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends Builder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set(CATEGORY, category);
        }

        public EventBuilder setAction(String action) {
            return set(ACTION, action);
        }

        public EventBuilder setLabel(String label) {
            return set(LABEL, label);
        }
    }

    /** A timing: value is the time in milliseconds. */
    public static class TimingBuilder extends Builder<TimingBuilder> {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            return set(CATEGORY, category);
        }

        public TimingBuilder setValue(long millis) {
            return set(VALUE, String.valueOf(millis));
        }

        public TimingBuilder setVariable(String variable) {
            return set(VARIABLE, variable);
        }

        public TimingBuilder setLabel(String label) {
            return set(LABEL, label);
        }
    }
}
