/*
 * Persists the floating memo list as one JSON string in a private shared-preferences file,
 * delegating the conversion to FloatingMemosAccess. save serializes and writes the list, and load
 * reads it back, returning an empty list when nothing is stored.
 */
package com.teltario.quickmemo.floatingmemo.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class FloatingMemoManager implements IFloatingMemoManager {
    public static final String SP_NAME_FLOATING_MEMO = "floatingmemo";
    public static final String SP_KEY_FLOATING_MEMOS = "floatingmemos";
    private Context mContext;

    public FloatingMemoManager(Context context) {
        mContext = context;
    }

    @Override
    public void save(List<MFloatingMemo> memoList) {
        String jsonFloatingmemo = FloatingMemosAccess.floatingMemosTojson(memoList);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_NAME_FLOATING_MEMO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_KEY_FLOATING_MEMOS, jsonFloatingmemo);
        // commit writes synchronously before save returns. A null or empty list serializes to
        // null, and putString with null removes the key, so a later load returns an empty list.
        editor.commit();
    }

    @Override
    public List<MFloatingMemo> load() {
        List<MFloatingMemo> list = new ArrayList<MFloatingMemo>();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_NAME_FLOATING_MEMO, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(SP_KEY_FLOATING_MEMOS, null);
        if(json != null && json != "") {
            list = FloatingMemosAccess.jsonToFloatingMemos(json);
        }
        return list;
    }
}
