package com.eldevik.library.history;

/**
 * 刷新完成事件
 */
public class HistoryAdapterRefreshFinishEvent {
}
