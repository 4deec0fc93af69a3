/*
 * Loads and saves the whole list of floating memos as one unit.
 */
package com.teltario.quickmemo.data.floating;

import java.util.List;

public interface FloatingMemoRepository {
  List<FloatingMemo> loadMemos();
  void saveMemos(List<FloatingMemo> memos);
}
