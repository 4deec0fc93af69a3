/*
 * Converts floating memos to and from a JSON object whose single key holds an array of per-memo
 * objects with file name, original size and position. Both directions catch any exception and only
 * print its stack trace, so callers get null or a partial list rather than an error.
 */
package com.teltario.quickmemo.floatingmemo.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatingMemosAccess {
    private static final String JSON_KEY_FLOATINGMEMO = "floatingmemo";
    private static final String JSON_KEY_FILENAME = "filename";
    private static final String JSON_KEY_ORIGIN_WIDTH = "orgin_width";
    private static final String JSON_KEY_ORIGIN_HEIGHT = "orgin_height";
    private static final String JSON_KEY_X = "x";
    private static final String JSON_KEY_Y = "y";

    /**
     * Returns null for a null or empty list. Memos whose file name is null or empty are skipped,
     * so a list in which every name is blank yields {"floatingmemo":[]} rather than null.
     */
    public static String floatingMemosTojson(List<MFloatingMemo> floatingMemoList) {
        String floatingMemosString = null;
        if (floatingMemoList != null && floatingMemoList.size() > 0) {
            try {
                JSONObject rootObject = new JSONObject();
                JSONArray floatingmemoArray = new JSONArray();

                for (MFloatingMemo memo : floatingMemoList) {
                    if (memo.getFileName() != null && !memo.getFileName().isEmpty()) {
                        JSONObject floatingmemoObject = new JSONObject();
                        floatingmemoObject.put(JSON_KEY_FILENAME, memo.getFileName());
                        floatingmemoObject.put(JSON_KEY_ORIGIN_WIDTH, memo.getOriginWidth());
                        floatingmemoObject.put(JSON_KEY_ORIGIN_HEIGHT, memo.getOriginHeight());
                        floatingmemoObject.put(JSON_KEY_X, memo.getX());
                        floatingmemoObject.put(JSON_KEY_Y, memo.getY());
                        floatingmemoArray.put(floatingmemoObject);
                    }
                }
                rootObject.put(JSON_KEY_FLOATINGMEMO, floatingmemoArray);
                floatingMemosString = rootObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return floatingMemosString;
    }

    public static List<MFloatingMemo> jsonToFloatingMemos(String json) {
        List<MFloatingMemo> list = new ArrayList<MFloatingMemo>();
        if (json != null && json != "") {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // getJSONArray throws if the root key is missing, and the catch turns that into an
                // empty list.
                JSONArray floatingmemoArray = jsonObject.getJSONArray(JSON_KEY_FLOATINGMEMO);
                for (int i = 0; i < floatingmemoArray.length(); i++) {
                    MFloatingMemo floatingMemo = new MFloatingMemo();
                    JSONObject floatingMemoJson = floatingmemoArray.getJSONObject(i);
                    // The null fallback lets a memo without a file name through, although the
                    // writer above never emits one.
                    String filename = floatingMemoJson.optString(JSON_KEY_FILENAME, null);
                    floatingMemo.setFileName(filename);
                    // getInt throws when either size key is missing, which ends the loop: memos
                    // already added stay in the list and all later ones are dropped.
                    int originWidth = floatingMemoJson.getInt(JSON_KEY_ORIGIN_WIDTH);
                    int originHeight = floatingMemoJson.getInt(JSON_KEY_ORIGIN_HEIGHT);
                    floatingMemo.setOriginWidth(originWidth);
                    floatingMemo.setOriginHeight(originHeight);
                    // A missing coordinate falls back to Integer.MAX_VALUE, the same default
                    // MFloatingMemo starts with.
                    int x = floatingMemoJson.optInt(JSON_KEY_X, Integer.MAX_VALUE);
                    floatingMemo.setX(x);
                    int y = floatingMemoJson.optInt(JSON_KEY_Y, Integer.MAX_VALUE);
                    floatingMemo.setY(y);
                    list.add(floatingMemo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
