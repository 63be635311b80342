package com.pelmetix.jingwu.qingbao.MessageEvent;

/** EventBus event: a report was saved, lists may refresh. */
public class RefreshFragmentMessage {
}
