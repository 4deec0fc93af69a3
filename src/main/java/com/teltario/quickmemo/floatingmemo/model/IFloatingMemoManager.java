/*
 * Declares saving and loading a list of floating memos as a pair.
 */
package com.teltario.quickmemo.floatingmemo.model;

import java.util.List;

public interface IFloatingMemoManager {
    void save(List<MFloatingMemo> memos);

    List<MFloatingMemo> load();

}
