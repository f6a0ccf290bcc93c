package com.crashlytics.android.core;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * A ProtoMessage that writes a list of ProtoMessages one after another, without a tag of its own.
 */
final class ProtoMessageList extends ProtoMessage {
  private final ProtoMessage[] items;

  public ProtoMessageList(final ProtoMessage... items) {
    // Tag 0 is never written. The items go straight into the enclosing message, so the size is
    // only the sum of theirs.
    super(0);
    this.items = items;
  }

  @Override
  public void writeTo(final CodedOutputStream out) throws IOException {
    for (final ProtoMessage message : this.items) {
      message.writeTo(out);
    }
  }

  @Override
  public int getSerializedSize() {
    int size = 0;
    for (final ProtoMessage message : this.items) {
      size += message.getSerializedSize();
    }

    return size;
  }
}
