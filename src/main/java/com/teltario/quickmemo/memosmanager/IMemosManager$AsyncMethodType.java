package com.teltario.quickmemo.memosmanager;

/**
 * Tells listeners which call produced a finished task's result.
 */
public enum IMemosManager$AsyncMethodType
{
  LOAD_PAGE,  SAVE,  DELETE,  LOAD_NEXT_PAGES,  LOAD_LAST_PAGES,  LOAD_ALL_PAGES;
}
