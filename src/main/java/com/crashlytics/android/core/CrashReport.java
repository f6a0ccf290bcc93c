/*
 * Declares what a stored crash report must expose: its file, its name and id, the metadata sent
 * along with it, and a way to delete it.
 */
package com.crashlytics.android.core;

import java.io.File;
import java.util.Map;

/**
 * A crash report stored as a file, with the metadata sent along with it.
 */
interface CrashReport {
    File getFile();

    String getFileName();

    String getReportId();

    Map<String, String> getMetadata();

    boolean deleteReport();
}
