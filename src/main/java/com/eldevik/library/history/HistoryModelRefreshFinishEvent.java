package com.eldevik.library.history;

/**
 * 刷新结束事件
 */
public class HistoryModelRefreshFinishEvent {
}
