/*
 * Encodes a native signal's name, code and fault address as fields 1 to 3 inside length-delimited
 * field 3. ProtoMessage.writeTo writes the tag and the computeNestedSize length before calling
 * writeFields, so computeFieldSize must count the same three fields that writeFields emits. The
 * message has no sub-messages.
 */
package com.crashlytics.android.core;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.crashlytics.android.core.internal.models.SignalData;

import java.io.IOException;

/**
 * Signal ProtoMessage, the metadata attached to the NativeCrash
 */
final class SignalMessage extends ProtoMessage {

  private final String name;
  private final String code;
  private final long faultAddress;

  public SignalMessage(final SignalData signal) {
    super(3);
    this.name = signal.name;
    this.code = signal.code;
    this.faultAddress = signal.faultAddress;
  }

  @Override
  public int computeFieldSize() {
    return CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(this.name)) +
        CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(this.code)) +
        CodedOutputStream.computeUInt64Size(3, this.faultAddress);
  }

  @Override
  public void writeFields(final CodedOutputStream out) throws IOException {
    out.writeBytes(1, ByteString.copyFromUtf8(this.name));
    out.writeBytes(2, ByteString.copyFromUtf8(this.code));
    out.writeUInt64(3, this.faultAddress);
  }
}
