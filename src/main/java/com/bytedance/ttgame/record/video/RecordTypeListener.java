package com.bytedance.ttgame.record.video;

/**
 * Only the new type is passed; the previous one is not.
 */
public interface RecordTypeListener {
  /**
   * Called when the record type changes.
   */
  void onTypeChanged(RecordType type);
}
