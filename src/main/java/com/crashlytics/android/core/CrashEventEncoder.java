/*
 * Serializes crash report data into the protobuf wire format by hand on a CodedOutputStream, one
 * nested message per write method. Each writer emits a field tag, then a varint length taken from
 * its matching compute method, then its fields. Each compute method therefore has to count exactly
 * the bytes its writer produces, or the fields that follow are misread. writeEvent stores the
 * process info, the other threads, their traces and the crashing trace in instance fields.
 * writeThreads, writeExceptionBlock and their size methods read those fields, so they must be set
 * before any event size is computed.
 */
package com.crashlytics.android.core;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.common.ApiKey;
import io.fabric.sdk.android.services.common.IdManager.DeviceIdentifierType;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Encodes crash session data as protobuf messages. */
public class CrashEventEncoder {

  /**
   * UTF-8 bytes of the string "0", written as both session identifier fields; each field costs 3
   * bytes: tag, length 1 and one data byte.
   */
  private static final ByteString zeroId = ByteString.copyFromUtf8("0");
  private final Context context;
  private final ByteString appIdentifier;
  private final ByteString installationId;
  /**
   * Number of exception levels written in full, counting the thrown exception as level 1; causes
   * past level 8 are only counted, into field 7, by writeException.
   */
  private final int maxCauseDepth = 8;
  /**
   * This and the next three fields hold the current event's inputs: writeEvent sets them, and the
   * thread, exception-block and size methods read them instead of taking parameters.
   */
  private ActivityManager.RunningAppProcessInfo runningAppProcessInfo;
  /**
   * Entry i holds the frames written for threads[i], so the list needs at least threads.length
   * entries.
   */
  private List<StackTraceElement[]> stackTraces;
  /**
   * Frames written for the crashing thread, used in place of that thread's own stack trace.
   */
  private StackTraceElement[] crashStackTrace;
  private Thread[] threads;

  public CrashEventEncoder(
      Context context, String installationId, String appIdentifier) {
    this.context = context;
    this.appIdentifier = ByteString.copyFromUtf8(appIdentifier);
    // Dashes are stripped before encoding, so "12-ab" becomes "12ab"; a null id stays null, and
    // the user message then omits field 4 in both the writer and the size method.
    this.installationId = installationId == null ?
        null : ByteString.copyFromUtf8(installationId.replace("-", ""));
  }

  /**
   * Writes key, value and timestamp as fields 1, 2 and 3 with no tag or length of their own, so
   * the bytes land inside whatever message the caller is writing and must be counted in that
   * message's length.
   */
  public void writeEntry(
      CodedOutputStream out, String value, String key, long timestamp) throws IOException {
    out.writeBytes(1, ByteString.copyFromUtf8(key));
    out.writeBytes(2, ByteString.copyFromUtf8(value));
    out.writeUInt64(3, timestamp);
  }

  /**
   * Writes the application message as field 7. The installationId argument is encoded as given,
   * without the dash stripping the constructor applies, and computeApplicationSize must sum fields
   * 1, 2, 3, 5, 6 and 10 exactly as they are written below.
   */
  public void writeApplication(CodedOutputStream out,
      String identifier,
      String version,
      String buildId,
      String installationId,
      int deliveryMechanism) throws IOException {

    ByteString appId = ByteString.copyFromUtf8(identifier);
    ByteString appVersionCode = ByteString.copyFromUtf8(version);
    ByteString appBuildId = ByteString.copyFromUtf8(buildId);
    ByteString installationUuid = ByteString.copyFromUtf8(installationId);
    // The length has to precede the body, so the whole body is sized first from the same
    // ByteStrings that are then written.
    out.writeTag(7, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    out.writeRawVarint32(computeApplicationSize(
        appId, appVersionCode, appBuildId, installationUuid, deliveryMechanism));
    out.writeBytes(1, appId);
    out.writeBytes(2, appVersionCode);
    out.writeBytes(3, appBuildId);

    // Write the ApiKey
    out.writeTag(5, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    // The API key is a nested message at field 5 with its own length; ApiKey.getValue is called
    // here and again in computeApiKeySize, so both reads must return the same string for the
    // lengths to agree.
    out.writeRawVarint32(computeApiKeySize());
    out.writeString(1, new ApiKey().getValue(context));
    out.writeBytes(6, installationUuid);
    out.writeEnum(10, deliveryMechanism);
  }

  /**
   * Writes the OS message as field 8 from Build.VERSION's release and codename; the constant 3 in
   * field 1 appears again in computeOsSize, and the bool in field 4 always costs 2 bytes.
   */
  public void writeOs(CodedOutputStream out, boolean isRoot) throws IOException {
    ByteString osRelease = ByteString.copyFromUtf8(Build.VERSION.RELEASE);
    ByteString osCodename = ByteString.copyFromUtf8(Build.VERSION.CODENAME);
    out.writeTag(8, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    out.writeRawVarint32(computeOsSize(osRelease, osCodename, isRoot));
    out.writeEnum(1, 3);
    out.writeBytes(2, osRelease);
    out.writeBytes(3, osCodename);
    out.writeBool(4, isRoot);
  }

  /**
   * Writes the device message as field 9. model, manufacturer and productName may be null and are
   * then omitted; ids must be non-null here because the loop below uses it without a check.
   */
  public void writeDevice(CodedOutputStream out,
      String archName,
      int numCores,
      String model,
      int totalMemory,
      long freeMemory,
      long freeDiskSpace,
      boolean isEmulator,
      Map<DeviceIdentifierType, String> ids,
      int state,
      String manufacturer,
      String productName) throws IOException {
    ByteString arch = ByteString.copyFromUtf8(archName);
    ByteString modelId = toByteString(model);
    ByteString product = toByteString(productName);
    ByteString mfr = toByteString(manufacturer);

    out.writeTag(9, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    out.writeRawVarint32(computeDeviceSize(numCores, arch,
        modelId,
        totalMemory,
        freeMemory,
        freeDiskSpace,
        isEmulator,
        ids,
        state,
        mfr,
        product));
    out.writeBytes(1, arch);
    out.writeEnum(3, numCores);
    // A null model is left out here and in computeDeviceSize alike.
    if (modelId != null) {
      out.writeBytes(4, modelId);
    }
    out.writeUInt32(5, totalMemory);
    out.writeUInt64(6, freeMemory);
    out.writeUInt64(7, freeDiskSpace);
    out.writeBool(10, isEmulator);
    // Each identifier becomes its own field 11 message: the type's protobufIndex as enum field 1
    // and the value as bytes field 2. computeDeviceSize walks the same map, so the order of
    // entries does not affect the length.
    for (Map.Entry<DeviceIdentifierType, String> id : ids.entrySet()) {
      out.writeTag(11, WireFormat.WIRETYPE_LENGTH_DELIMITED);
      out.writeRawVarint32(computeDeviceIdentifierSize(id.getKey(), id.getValue()));
      out.writeEnum(1, id.getKey().protobufIndex);
      out.writeBytes(2, ByteString.copyFromUtf8(id.getValue()));
    }
    out.writeUInt32(12, state);
    if (mfr != null) {
      out.writeBytes(13, mfr);
    }
    if (product != null) {
      out.writeBytes(14, product);
    }
  }

  /**
   * Writes one log line as message field 6 and sizes it inline. With priority "D", tag null and
   * msg "hi", the size is 3 for field 1 (tag, length, 1 byte) plus 4 for field 3 (tag, length, 2
   * bytes), giving 7; field 2 is skipped.
   */
  public void writeLogEntry(
      CodedOutputStream out, String priority, String tag, String msg) throws IOException {
    // A null priority becomes an empty string, so field 1 is always present and costs 2 bytes when
    // empty.
    ByteString level = ByteString.copyFromUtf8(priority != null ? priority : "");
    ByteString loggerName = toByteString(tag);
    ByteString text = toByteString(msg);
    int size = 0;
    size += CodedOutputStream.computeBytesSize(1, level);
    // A null tag or message is left out of the size here and out of the writes below, which keeps
    // the two in step.
    if (tag != null) {
      size += CodedOutputStream.computeBytesSize(2, loggerName);
    }
    if (msg != null) {
      size += CodedOutputStream.computeBytesSize(3, text);
    }

    // write log entry
    out.writeTag(6, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    out.writeRawVarint32(size);
    out.writeBytes(1, level);
    if (tag != null) {
      out.writeBytes(2, loggerName);
    }
    if (msg != null) {
      out.writeBytes(3, text);
    }
  }

  /**
   * Writes one event as message field 10. It holds the timestamp, the product identifier, the
   * exception block with its threads, the device-state block and, when present, the log. threads
   * and stackTraces are paired by index, and runningAppProcessInfo may be null, which omits the
   * background flag.
   */
  public void writeEvent(
      CodedOutputStream out,
      long timestamp,
      Thread thread,
      Throwable throwable,
      String productIdentifier,
      // threads and their traces.
      Thread[] threads,
      float batteryLevel,
      int batteryVelocity,
      boolean proximityOn,
      int orientation,
      long ramUsed,
      long diskUsed,
      // all process info
      ActivityManager.RunningAppProcessInfo runningAppProcessInfo, List<StackTraceElement[]> stackTraces,
      StackTraceElement[] crashStackTrace, LogSource logSource,
      Map<String, String> customParams) throws IOException {

    // These assignments must come before computeEventSize, which reaches computeThreadsSize and
    // computeExceptionBlockSize; both read these fields rather than parameters.
    this.runningAppProcessInfo = runningAppProcessInfo;
    this.stackTraces = stackTraces;
    this.crashStackTrace = crashStackTrace;
    this.threads = threads;

    // The log is read once so that the same bytes are sized and written. clearLog runs before any
    // event bytes are written, so the log source is emptied even if a later write throws.
    ByteString rawLogBytes = logSource.getLogBytes();
    if (rawLogBytes == null) {
      Fabric.getLogger().d("Fabric", "No log data to include with this event.");
    }
    logSource.clearLog();

    out.writeTag(10, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    // Sums the same parts written below: fields 1 and 2, then blocks 3, 5 and 6.
    out.writeRawVarint32(computeEventSize(
        thread, throwable, productIdentifier, timestamp,
        customParams,
        batteryLevel, batteryVelocity, proximityOn, orientation,
        ramUsed, diskUsed,
        rawLogBytes));
    out.writeUInt64(1, timestamp);
    out.writeBytes(2, ByteString.copyFromUtf8(productIdentifier));

    writeExceptionBlock(out, thread, throwable, orientation, customParams);
    writeDeviceInfo(out, batteryLevel, batteryVelocity, proximityOn, orientation,
        ramUsed, diskUsed);
    writeLog(out, rawLogBytes);
  }

  /**
   * Writes field 3: the threads block, custom attributes, the background flag and the orientation;
   * computeExceptionBlockSize mirrors these in the same order.
   */
  private void writeExceptionBlock(CodedOutputStream out,
      Thread thread,
      Throwable throwable, int orientation, Map<String, String> customParams)
      throws IOException {
    out.writeTag(3, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    out.writeRawVarint32(computeExceptionBlockSize(
        thread, throwable, orientation, customParams));
    writeThreads(out, thread, throwable);

    // Null or empty params write nothing, and computeExceptionBlockSize adds nothing for an empty
    // map, so the sizes agree.
    if (customParams != null && !customParams.isEmpty()) {
      writeAttributes(out, customParams);
    }
    if (runningAppProcessInfo != null) {
      // True when the process importance is anything other than IMPORTANCE_FOREGROUND; with no
      // process info the field is omitted.
      out.writeBool(3, runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }
    // Orientation is written here and again as field 4 of the device-state block.
    out.writeUInt32(4, orientation);
  }

  /**
   * Writes the threads block as field 1: the crashing thread, each other thread, the exception,
   * then the fixed session and user messages.
   */
  private void writeThreads(CodedOutputStream out, Thread thread, Throwable throwable)
      throws IOException {
    out.writeTag(1, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    out.writeRawVarint32(computeThreadsSize(thread, throwable));

    // The crashing thread goes first with importance 4 and trimmed frames, taking its frames from
    // crashStackTrace rather than from the Thread.
    writeThread(out, thread, crashStackTrace, 4, true);
    int threadCount = threads.length;
    // Other threads get importance 0 and untrimmed frames; threads[i] is paired with
    // stackTraces.get(i), which throws if the list is shorter.
    for (int i = 0; i < threadCount; i++) {
      writeThread(out, threads[i], stackTraces.get(i), 0, false);
    }

    // The top exception is level 1 at field 2; writeException recurses for its causes.
    writeException(out, throwable, 1, 2);

    // Session message at field 3 with fixed content, zeroId twice and timestamp 0, which is 8
    // bytes in all.
    out.writeTag(3, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    out.writeRawVarint32(computeSessionSize());
    out.writeBytes(1, zeroId);
    out.writeBytes(2, zeroId);
    out.writeUInt64(3, 0L);

    // User message at field 4: two zero uint64 fields, the app identifier, and the installation id
    // when there is one.
    out.writeTag(4, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    out.writeRawVarint32(computeUserSize());
    out.writeUInt64(1, 0L);
    out.writeUInt64(2, 0L);
    out.writeBytes(3, appIdentifier);
    if (installationId != null) {
      out.writeBytes(4, installationId);
    }
  }

  /**
   * Each entry becomes its own field 2 message, with the key at 1 and the value at 2; a null value
   * is written as an empty string, as computeAttributeSize also assumes.
   */
  private void writeAttributes(CodedOutputStream out, Map<String, String> customParams)
      throws IOException {
    for (Map.Entry<String, String> attribute : customParams.entrySet()) {
      out.writeTag(2, WireFormat.WIRETYPE_LENGTH_DELIMITED);
      out.writeRawVarint32(computeAttributeSize(attribute.getKey(), attribute.getValue()));
      out.writeBytes(1, ByteString.copyFromUtf8(attribute.getKey()));
      String value = attribute.getValue();
      if (value == null) {
        value = "";
      }
      out.writeBytes(2, ByteString.copyFromUtf8(value));
    }
  }

  /**
   * Writes one exception level. number is its depth starting at 1, and position is its field tag:
   * 2 for the top exception and 6 for each cause nested inside its effect. The fields are the
   * class name, the localized message when non-null, and each frame as a trimmed field 4.
   */
  private void writeException(CodedOutputStream out, Throwable throwable, int number,
      int position) throws IOException {
    out.writeTag(position, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    out.writeRawVarint32(computeExceptionSize(throwable, number));
    out.writeBytes(1, ByteString.copyFromUtf8(throwable.getClass().getName()));
    String localizedMessage = throwable.getLocalizedMessage();
    if (localizedMessage != null) {
      out.writeBytes(3, ByteString.copyFromUtf8(localizedMessage));
    }

    for (StackTraceElement element : throwable.getStackTrace()) {
      writeFrame(out, 4, element, true);
    }

    Throwable cause = throwable.getCause();
    if (cause != null) {
      // Example: a chain of ten throwables writes levels 1 to 8 nested; at level 8 the loop below
      // walks causes 9 and 10 and writes 2 in field 7.
      if (number < maxCauseDepth) {
        writeException(out, cause, number + 1, 6);
      } else {
        int skippedCauses = 0;
        while (cause != null) {
          cause = cause.getCause();
          skippedCauses++;
        }
        out.writeUInt32(7, skippedCauses);
      }
    }
  }

  /**
   * Writes one thread as field 1: its name, the given importance, and each frame of arr as field
   * 3; arr is passed in, so the frames need not come from this Thread.
   */
  private void writeThread(CodedOutputStream out, Thread thread, StackTraceElement[] arr,
      int importance, boolean trim) throws IOException {
    out.writeTag(1, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    out.writeRawVarint32(computeThreadSize(thread, arr, importance, trim));
    out.writeBytes(1, ByteString.copyFromUtf8(thread.getName()));
    out.writeUInt32(2, importance);
    for (StackTraceElement element : arr) {
      writeFrame(out, 3, element, trim);
    }
  }

  /**
   * Writes one frame under the tag posType, which is 4 inside an exception and 3 inside a thread.
   */
  private void writeFrame(CodedOutputStream out, int posType, StackTraceElement element,
      boolean trim) throws IOException {
    out.writeTag(posType, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    out.writeRawVarint32(computeFrameSize(element, trim));

    // A native frame reports line number -2, which Math.max raises to 0.
    if (element.isNativeMethod()) {
      out.writeUInt64(1, Math.max(element.getLineNumber(), 0));
    } else {
      out.writeUInt64(1, 0L);
    }

    // The symbol is the class name and the method name joined by a dot, such as
    // "java.lang.Thread.run".
    out.writeBytes(2, ByteString.copyFromUtf8(element.getClassName() + "." + element.getMethodName()));

    if (element.getFileName() != null) {
      out.writeBytes(3, ByteString.copyFromUtf8(element.getFileName()));
    }

    // The line number goes in field 4 only for non-native frames with a positive line, so unknown
    // lines are omitted; computeFrameSize applies the same test.
    if (!element.isNativeMethod() && element.getLineNumber() > 0) {
      out.writeUInt64(4, element.getLineNumber());
    }

    // Field 5 is 4 for trimmed frames and 0 otherwise.
    out.writeUInt32(5, !trim ? 0 : 4);
  }

  /**
   * Writes the device-state message as field 5. batteryVelocity uses zigzag sint32, so -1 encodes
   * as the single byte 1 rather than ten bytes.
   */
  private void writeDeviceInfo(CodedOutputStream out, float batteryLevel, int batteryVelocity,
      boolean proximityOn, int orientation, long ramUsed, long diskUsed) throws IOException {
    out.writeTag(5, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    out.writeRawVarint32(computeDeviceInfoSize(batteryLevel, batteryVelocity, proximityOn, orientation,
        ramUsed, diskUsed));
    out.writeFloat(1, batteryLevel);
    out.writeSInt32(2, batteryVelocity);
    out.writeBool(3, proximityOn);
    out.writeUInt32(4, orientation);
    out.writeUInt64(5, ramUsed);
    out.writeUInt64(6, diskUsed);
  }

  /**
   * A null log omits field 6 entirely, and computeEventSize skips it the same way; otherwise the
   * log bytes are wrapped as field 1 of a nested message.
   */
  private void writeLog(CodedOutputStream out, ByteString stream) throws IOException {
    if (stream != null) {
      out.writeTag(6, WireFormat.WIRETYPE_LENGTH_DELIMITED);
      out.writeRawVarint32(computeLogSize(stream));
      out.writeBytes(1, stream);
    }
  }

  /**
   * Counts the application body; the API key block costs its body plus a tag and a length, so a
   * 40-byte key body adds 40 + 1 + 1 = 42.
   */
  private int computeApplicationSize(ByteString appId, ByteString appVersionCode,
      ByteString appBuildId, ByteString installationUuid, int deliveryMechanism) {
    int size = 0;
    size += CodedOutputStream.computeBytesSize(1, appId);
    size += CodedOutputStream.computeBytesSize(2, appVersionCode);
    size += CodedOutputStream.computeBytesSize(3, appBuildId);

    int subSize = computeApiKeySize();
    size += subSize + CodedOutputStream.computeTagSize(5)
        + CodedOutputStream.computeRawVarint32Size(subSize);
    size += CodedOutputStream.computeBytesSize(6, installationUuid);
    size += CodedOutputStream.computeEnumSize(10, deliveryMechanism);
    return size;
  }

  /**
   * Sizes the API key body, its string as field 1, from a fresh ApiKey read.
   */
  private int computeApiKeySize() {
    int size = 0;
    size += CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(new ApiKey().getValue(context)));
    return size;
  }

  private int computeOsSize(ByteString osRelease, ByteString osCodename,
      boolean isRoot) {
    int size = 0;
    // Mirrors the constant enum that writeOs writes in field 1.
    size += CodedOutputStream.computeEnumSize(1, 3);
    size += CodedOutputStream.computeBytesSize(2, osRelease);
    size += CodedOutputStream.computeBytesSize(3, osCodename);
    size += CodedOutputStream.computeBoolSize(4, isRoot);
    return size;
  }

  /**
   * Body size of one field 11 identifier message, matching the two fields writeDevice writes.
   */
  private int computeDeviceIdentifierSize(DeviceIdentifierType id, String value) {
    int size = 0;
    size += CodedOutputStream.computeEnumSize(1, id.protobufIndex);
    size += CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(value));
    return size;
  }


  /**
   * Mirrors writeDevice field by field; a null ids map adds nothing here.
   */
  private int computeDeviceSize(int numCores, ByteString arch, ByteString model,
      int totalMemory, long freeMemory, long freeDiskSpace, boolean isEmulator,
      Map<DeviceIdentifierType, String> ids, int state, ByteString mfr, ByteString productName) {

    int size = 0;
    size += CodedOutputStream.computeBytesSize(1, arch);
    size += CodedOutputStream.computeEnumSize(3, numCores);
    // Null optional fields add 0, matching the writer's null checks for fields 4, 13 and 14.
    size += model == null ? 0 : CodedOutputStream.computeBytesSize(4, model);
    size += CodedOutputStream.computeUInt32Size(5, totalMemory);
    size += CodedOutputStream.computeUInt64Size(6, freeMemory);
    size += CodedOutputStream.computeUInt64Size(7, freeDiskSpace);
    size += CodedOutputStream.computeBoolSize(10, isEmulator);
    if (ids != null) {
      for (Map.Entry<DeviceIdentifierType, String> id : ids.entrySet()) {
        int subSize = computeDeviceIdentifierSize(id.getKey(), id.getValue());
        // Each identifier is a nested message costing its body, one tag byte for field 11, and its
        // length varint.
        size += subSize + CodedOutputStream.computeTagSize(11)
            + CodedOutputStream.computeRawVarint32Size(subSize);
      }
    }
    size += CodedOutputStream.computeUInt32Size(12, state);
    size += mfr == null ? 0 : CodedOutputStream.computeBytesSize(13, mfr);
    size += productName == null ? 0 : CodedOutputStream.computeBytesSize(14, productName);
    return size;
  }

  /**
   * With a 10-byte app identifier and no installation id, the size is 2 + 2 + 12 = 16 bytes.
   */
  private int computeUserSize() {
    int size = 0;
    size += CodedOutputStream.computeUInt64Size(1, 0L);
    size += CodedOutputStream.computeUInt64Size(2, 0L);
    size += CodedOutputStream.computeBytesSize(3, appIdentifier);
    if (installationId != null) {
      size += CodedOutputStream.computeBytesSize(4, installationId);
    }

    return size;
  }

  /**
   * Body length of the event message: fields 1 and 2, then blocks 3, 5 and, when log is non-null,
   * 6, each with its tag and length.
   */
  private int computeEventSize(Thread eventThread, Throwable throwable,
      String productIdentifier, long timestamp,
      Map<String, String> customParams,
      float batteryLevel, int batteryVelocity, boolean proximityOn,
      int orientation, long ramUsed, long diskUsed, ByteString log) {
    int size = 0;
    size += CodedOutputStream.computeUInt64Size(1, timestamp);
    size += CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(productIdentifier));

    int subSize = computeExceptionBlockSize(
        eventThread, throwable, orientation, customParams);
    size += subSize + CodedOutputStream.computeTagSize(3)
        + CodedOutputStream.computeRawVarint32Size(subSize);

    subSize = computeDeviceInfoSize(batteryLevel, batteryVelocity, proximityOn,
        orientation, ramUsed, diskUsed);
    size += subSize + CodedOutputStream.computeTagSize(5)
        + CodedOutputStream.computeRawVarint32Size(subSize);

    if (log != null) {
      subSize = computeLogSize(log);
      size += subSize + CodedOutputStream.computeTagSize(6)
          + CodedOutputStream.computeRawVarint32Size(subSize);
    }

    return size;
  }

  /**
   * Mirrors writeExceptionBlock; it reads runningAppProcessInfo, so writeEvent must have set that
   * field first.
   */
  private int computeExceptionBlockSize(Thread eventThread, Throwable throwable,
      int orientation, Map<String, String> customParams) {
    int size = 0;
    int subSize = computeThreadsSize(eventThread, throwable);
    size += subSize + CodedOutputStream.computeTagSize(1)
        + CodedOutputStream.computeRawVarint32Size(subSize);

    if (customParams != null) {
      for (Map.Entry<String, String> parameter : customParams.entrySet()) {
        subSize = computeAttributeSize(parameter.getKey(), parameter.getValue());
        size += subSize + CodedOutputStream.computeTagSize(2)
            + CodedOutputStream.computeRawVarint32Size(subSize);
      }
    }
    if (runningAppProcessInfo != null) {
      size += CodedOutputStream.computeBoolSize(3, runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }
    size += CodedOutputStream.computeUInt32Size(4, orientation);
    return size;
  }

  /**
   * Mirrors writeThreads and reads crashStackTrace, threads and stackTraces, which writeEvent sets
   * first. Every field number here is below 16, so each tag costs one byte.
   */
  private int computeThreadsSize(Thread eventThread, Throwable throwable) {
    int subSize;
    int size = 0;

    subSize = computeThreadSize(eventThread, crashStackTrace, 4, true);
    size += subSize + CodedOutputStream.computeTagSize(1)
        + CodedOutputStream.computeRawVarint32Size(subSize);

    int threadCount = threads.length;
    for (int i = 0; i < threadCount; i++) {
      subSize = computeThreadSize(threads[i], stackTraces.get(i), 0, false);
      size += subSize + CodedOutputStream.computeTagSize(1)
          + CodedOutputStream.computeRawVarint32Size(subSize);
    }

    subSize = computeExceptionSize(throwable, 1);
    size += subSize + CodedOutputStream.computeTagSize(2)
        + CodedOutputStream.computeRawVarint32Size(subSize);

    subSize = computeSessionSize();
    size += subSize + CodedOutputStream.computeTagSize(3)
        + CodedOutputStream.computeRawVarint32Size(subSize);

    subSize = computeUserSize();
    size += subSize + CodedOutputStream.computeTagSize(3)
        + CodedOutputStream.computeRawVarint32Size(subSize);

    return size;
  }

  /**
   * A null value is counted as an empty string, matching writeAttributes.
   */
  private int computeAttributeSize(String key, String value) {
    int size = 0;
    size += CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(key));
    String actualValue = value == null ? "" : value;
    size += CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(actualValue));
    return size;
  }

  /**
   * The float field is always 5 bytes (a tag plus four fixed bytes) and the bool 2; the rest are
   * varints sized by their value.
   */
  private int computeDeviceInfoSize(float batteryLevel, int batteryVelocity,
      boolean isProximityOn, int orientationFlag, long ramUsed, long diskUsed) {
    int size = 0;
    size += CodedOutputStream.computeFloatSize(1, batteryLevel);
    size += CodedOutputStream.computeSInt32Size(2, batteryVelocity);
    size += CodedOutputStream.computeBoolSize(3, isProximityOn);
    size += CodedOutputStream.computeUInt32Size(4, orientationFlag);
    size += CodedOutputStream.computeUInt64Size(5, ramUsed);
    size += CodedOutputStream.computeUInt64Size(6, diskUsed);
    return size;
  }

  /**
   * A 300-byte log costs 1 tag byte, 2 length bytes and 300 data bytes, 303 in all.
   */
  private int computeLogSize(ByteString stream) {
    return CodedOutputStream.computeBytesSize(1, stream);
  }

  /**
   * Recursive mirror of writeException; it must use the same number so that both stop at the same
   * depth.
   */
  private int computeExceptionSize(Throwable throwable, int number) {
    int size = 0;
    size += CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(throwable.getClass().getName()));
    String localizedMessage = throwable.getLocalizedMessage();
    if (localizedMessage != null) {
      size += CodedOutputStream.computeBytesSize(3, ByteString.copyFromUtf8(localizedMessage));
    }

    for (StackTraceElement element : throwable.getStackTrace()) {
      int subSize = computeFrameSize(element, true);
      size += subSize + CodedOutputStream.computeTagSize(4)
          + CodedOutputStream.computeRawVarint32Size(subSize);
    }

    Throwable cause = throwable.getCause();
    if (cause != null) {
      if (number < maxCauseDepth) {
        int subSize = computeExceptionSize(cause, number + 1);
        size += +subSize + CodedOutputStream.computeTagSize(6)
            + CodedOutputStream.computeRawVarint32Size(subSize);
      } else {
        // Counts every remaining cause, including the one at level 9.
        int skippedCauses = 0;
        while (cause != null) {
          cause = cause.getCause();
          skippedCauses++;
        }

        size += CodedOutputStream.computeUInt32Size(7, skippedCauses);
      }
    }

    return size;
  }

  /**
   * 3 + 3 for the two zeroId fields and 2 for the zero timestamp, giving 8 bytes.
   */
  private int computeSessionSize() {
    int size = 0;
    size += CodedOutputStream.computeBytesSize(1, zeroId);
    size += CodedOutputStream.computeBytesSize(2, zeroId);
    size += CodedOutputStream.computeUInt64Size(3, 0L);
    return size;
  }

  /**
   * Mirrors writeFrame's field choices for one frame body.
   */
  private int computeFrameSize(StackTraceElement element, boolean trim) {
    int size = 0;
    if (element.isNativeMethod()) {
      size += CodedOutputStream.computeUInt64Size(1, Math.max(element.getLineNumber(), 0));
    } else {
      size += CodedOutputStream.computeUInt64Size(1, 0L);
    }
    size += CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(element.getClassName() + "." + element.getMethodName()));
    if (element.getFileName() != null) {
      size += CodedOutputStream.computeBytesSize(3, ByteString.copyFromUtf8(element.getFileName()));
    }
    if (!element.isNativeMethod() && element.getLineNumber() > 0) {
      size += CodedOutputStream.computeUInt64Size(4, element.getLineNumber());
    }
    // Field 5 holds a value below 128, so it costs 2 bytes: one tag byte and one value byte.
    size += CodedOutputStream.computeUInt32Size(5, trim ? 2 : 0);
    return size;
  }

  /**
   * Body size of one thread: name, importance, and each frame of arr with its field 3 tag and
   * length.
   */
  private int computeThreadSize(Thread thread, StackTraceElement[] arr, int importance,
      boolean trim) {
    int size = 0;
    size += CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(thread.getName()));
    size += CodedOutputStream.computeUInt32Size(2, importance);
    for (StackTraceElement element : arr) {
      int subSize = computeFrameSize(element, trim);
      size += subSize + CodedOutputStream.computeTagSize(3)
          + CodedOutputStream.computeRawVarint32Size(subSize);
    }
    return size;
  }

  /**
   * Null maps to null, so optional fields can be skipped with a null check.
   */
  private ByteString toByteString(String str) {
    return str == null ? null : ByteString.copyFromUtf8(str);
  }
}
