/*
 * Immutable event: both fields are final and set only in the constructor, so one posted instance
 * reads the same to every subscriber. DialogManager posts one whose updateStr is a JSON object
 * with a "value" field.
 */
package com.pelmetix.jingwu.qingbao.MessageEvent;

/** EventBus event carrying a new value for the input view under inputKey. */
public class UpdateViewMessage {

    private final String inputKey;
    private final String updateStr;

    public UpdateViewMessage(String inputKey, String updateStr) {
        this.inputKey = inputKey;
        this.updateStr = updateStr;
    }

    public String getInputKey() {
        return inputKey;
    }

    public String getUpdateStr() {
        return updateStr;
    }
}
