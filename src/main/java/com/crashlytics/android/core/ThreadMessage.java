/*
 * Encodes one native thread as field 1: its name as field 1 when non-empty, its importance as
 * field 2, then the given frame list, which ProtoMessage.writeTo writes after these fields. The
 * list adds no tag of its own, so the frames sit directly inside the thread message.
 */
package com.crashlytics.android.core;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.crashlytics.android.core.internal.models.ThreadData;

import java.io.IOException;

/**
 * Thread ProtoMessage
 */
final class ThreadMessage extends ProtoMessage {

  private final String name;
  private final int importance;

  public ThreadMessage(final ThreadData thread,
      final ProtoMessageList stackFrames) {
    super(1, stackFrames);
    this.name = thread.name;
    this.importance = thread.importance;
  }

  @Override
  public int computeFieldSize() {
    return (hasName() ? CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(this.name)) : 0) +
        CodedOutputStream.computeUInt32Size(2, this.importance);
  }

  @Override
  public void writeFields(final CodedOutputStream out) throws IOException {
    if (hasName()) {
      out.writeBytes(1, ByteString.copyFromUtf8(this.name));
    }
    out.writeUInt32(2, this.importance);
  }

  private boolean hasName() {
    return this.name != null && this.name.length() > 0;
  }
}
