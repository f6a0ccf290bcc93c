package com.crashlytics.android.core;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CrashReportFile implements CrashReport {
  private final File file;
  private final Map<String, String> metadata;

  /**
   * Creates a new CrashReport with the report located at the provided {@link File}.
   * @param file the report file
   */
  public CrashReportFile(File file) {
    this(file, Collections.<String, String>emptyMap());
  }

  /**
   * Creates a new CrashReport with the report located at the provided {@link File}.
   * @param file the report file
   * @param metadata the param for the crash report
   */
  public CrashReportFile(File file, Map<String, String> metadata) {
    this.file = file;
    // The map is copied, so defaults can be added without touching the caller's map.
    this.metadata = new HashMap<String, String>(metadata);
    // File.length() is also 0 for a file that does not exist, so a missing file gets the defaults
    // as well.
    if (this.file.length() == 0) {
      // an empty report file gets the default metadata
      this.metadata.putAll(DefaultMetadata.defaults);
    }
  }

  @Override
  public File getFile() {
    return file;
  }

  @Override
  public String getFileName() {
    return getFile().getName();
  }

  @Override
  public String getReportId() {
    String filename = getFileName();
    // The name up to the last dot, so "abc.cls" gives "abc". A name with no dot makes substring
    // throw StringIndexOutOfBoundsException.
    return filename.substring(0, filename.lastIndexOf('.'));
  }

  @Override
  public Map<String, String> getMetadata() {
    // Read-only view; the copy made in the constructor can still be read through it.
    return Collections.unmodifiableMap(metadata);
  }

  @Override
  public boolean deleteReport() {
    Fabric.getLogger().d("Fabric", "Removing report at " + file.getPath());
    return file.delete();
  }
}
