/*
 * Persists floating memos as one JSON string under "floatingmemos" in the private "floatingmemo"
 * preferences file, converting both ways with FloatingMemoJson.
 */
package com.teltario.quickmemo.data.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public final class FloatingMemoStore implements FloatingMemoRepository {
  private Context mContext;

  public FloatingMemoStore(Context context) {
    mContext = context;
  }

  /**
   * Returns an empty list when nothing is stored.
   */
  @Override
  public final List<FloatingMemo> loadMemos() {
    List<FloatingMemo> memos = new ArrayList<FloatingMemo>();

    SharedPreferences sp = 
        mContext.getSharedPreferences("floatingmemo", Context.MODE_PRIVATE);
    String json = sp.getString("floatingmemos", null);
    if (json != null && json != "") {
      memos = FloatingMemoJson.fromJson(json);
    }

    return memos;
  }

  @SuppressLint("CommitPrefEdits")
  @Override
  public final void saveMemos(List<FloatingMemo> floatingMemos) {
    // A null or empty list serializes to null, and putString with null removes the key, so the
    // next load returns an empty list.
    String json = FloatingMemoJson.toJson(floatingMemos);
    SharedPreferences sp = 
        mContext.getSharedPreferences("floatingmemo", Context.MODE_PRIVATE);
    
    SharedPreferences.Editor e = sp.edit();
    e.putString("floatingmemos", json);
    // commit writes synchronously before returning.
    e.commit();
  }
}
