/*
 * Converts lists of floating memos to and from a JSON object. Its "floatingmemo" array holds one
 * object per memo with filename, original width and height, x and y.
 */
package com.teltario.quickmemo.data.floating;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FloatingMemoJson {

  /**
   * Returns null for a null or empty list and on any JSON error. Memos with a null or empty file
   * name are skipped, so a list of only such memos gives an object with an empty array.
   */
  public static String toJson(List<FloatingMemo> floatingMemos) {
    String json = null;

    if (floatingMemos != null && floatingMemos.size() > 0) {
      try {
        JSONObject jo = new JSONObject();
        JSONArray array = new JSONArray();

        for (FloatingMemo m : floatingMemos) {
          if (m.getFileName() != null && !m.getFileName().isEmpty()) {
            JSONObject jItem = new JSONObject();
            jItem.put("filename", m.getFileName());
            jItem.put("orgin_width", m.getOriginWidth());
            jItem.put("orgin_height", m.getOriginHeight());
            jItem.put("x", m.getX());
            jItem.put("y", m.getY());

            array.put(jItem);
          }
        }

        jo.put("floatingmemo", array);
        json = jo.toString();
      } catch (Exception e) {
        e.printStackTrace();
        json = null;
      }
    } else {
      return null;
    }
    return json;
  }

  /**
   * Never returns null: null or empty input yields an empty list. A failure partway through the
   * array keeps the memos read so far. Width and height are required for each item, while a
   * missing filename gives null and a missing x or y gives Integer.MAX_VALUE.
   */
  public static List<FloatingMemo> fromJson(String json) {
    List<FloatingMemo> memos = new ArrayList<FloatingMemo>();
    if (json != null && json != "") {
      try {
        JSONObject jo = new JSONObject(json);
        JSONArray array = jo.getJSONArray("floatingmemo");

        for (int i = 0; i < array.length(); i++) {
          FloatingMemo memo = new FloatingMemo();
          JSONObject jItem = array.getJSONObject(i);
          memo.setFileName(jItem.optString("filename", null));
          int ow = jItem.getInt("orgin_width");
          int oh = jItem.getInt("orgin_height");
          memo.setOriginWidth(ow);
          memo.setOriginHeight(oh);
          memo.setX(jItem.optInt("x", Integer.MAX_VALUE));
          memo.setY(jItem.optInt("y", Integer.MAX_VALUE));

          memos.add(memo);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return memos;
  }
}
