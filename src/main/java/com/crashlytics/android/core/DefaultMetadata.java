/*
 * Holds one fixed single-entry map for every empty report to use. The map from
 * Collections.singletonMap cannot be changed, and the private constructor keeps the class from
 * being instantiated.
 */
package com.crashlytics.android.core;

import java.util.Collections;
import java.util.Map;

/**
 * Metadata given to a report whose file is empty, so the report is marked as holding no data.
 */
final class DefaultMetadata {
    static final Map<String, String> defaults = Collections.singletonMap("empty_report", "1");

    private DefaultMetadata() {
    }
}
