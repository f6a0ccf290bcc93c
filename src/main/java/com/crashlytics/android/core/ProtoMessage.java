package com.crashlytics.android.core;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import java.io.IOException;

/**
 * A length-delimited protobuf message composed of its own fields and nested sub-messages.
 */
abstract class ProtoMessage {
  private final int tag;
  private final ProtoMessage[] fields;

  /**
   * Constructs the ProtoMessage by composition of sub-messages.
   * @param tag An int tag value to identify the position of this message
   * @param fields An array of ProtoMessages that will be encoded and written within this message.
   */
  public ProtoMessage(final int tag, final ProtoMessage... fields) {
    this.tag = tag;
    // A null array becomes the shared empty array, so the loops below never see null.
    this.fields = fields == null ? ProtoMessageDefaults.EMPTY_MESSAGES : fields;
  }

  /**
   * Full encoded length, made of payload, varint length prefix and tag. For tag 3 and a 200-byte
   * payload, that is 200 + 2 + 1 = 203.
   */
  public int getSerializedSize() {
    final int dataSize = computeNestedSize();
    return dataSize + CodedOutputStream.computeRawVarint32Size(dataSize)
        + CodedOutputStream.computeTagSize(this.tag);
  }


  /**
   * Own fields plus each nested message's full size, with its tag and prefix included.
   */
  public int computeNestedSize() {
    int size = computeFieldSize();
    for (final ProtoMessage field : this.fields) {
      size += field.getSerializedSize();
    }

    return size;
  }

  public void writeTo(final CodedOutputStream data) throws IOException {
    // Wire type 2 marks a length-delimited field. The length is recomputed here, so it must agree
    // with what writeFields and the sub-messages then write.
    data.writeTag(this.tag, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    data.writeRawVarint32(computeNestedSize());
    writeFields(data);

    for (final ProtoMessage field : this.fields) {
      field.writeTo(data);
    }
  }

  public int computeFieldSize() {
    return 0;
  }

  public void writeFields(final CodedOutputStream dataOutput) throws IOException {}
}
