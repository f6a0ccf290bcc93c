/*
 * Encodes one native stack frame, copied from ThreadData.FrameData, as field 3, with address,
 * symbol, file, offset and importance as fields 1 to 5. ProtoMessage frames it with a tag and a
 * length taken from computeFieldSize, which sums the same five fields that writeFields writes.
 */
package com.crashlytics.android.core;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.crashlytics.android.core.internal.models.ThreadData;

import java.io.IOException;

final class StackFrameData extends ProtoMessage {
  private final int importance;
  private final String symbol;
  private final String file;
  private final long offset;
  /**
   * Address and offset are written as uint64, so a value with the top bit set takes the full ten
   * varint bytes.
   */
  private final long address;

  public StackFrameData(final ThreadData.FrameData frameData) {
    super(3);
    this.address = frameData.address;
    this.symbol = frameData.symbol;
    this.file = frameData.file;
    this.offset = frameData.offset;
    this.importance = frameData.importance;
  }

  @Override
  public int computeFieldSize() {
    return CodedOutputStream.computeUInt64Size(1, this.address) +
        CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(this.symbol)) +
        CodedOutputStream.computeBytesSize(3, ByteString.copyFromUtf8(this.file)) +
        CodedOutputStream.computeUInt64Size(4, this.offset) +
        CodedOutputStream.computeUInt32Size(5, this.importance);
  }

  @Override
  public void writeFields(final CodedOutputStream out) throws IOException {
    out.writeUInt64(1, this.address);
    out.writeBytes(2, ByteString.copyFromUtf8(this.symbol));
    out.writeBytes(3, ByteString.copyFromUtf8(this.file));
    out.writeUInt64(4, this.offset);
    out.writeUInt32(5, this.importance);
  }
}
