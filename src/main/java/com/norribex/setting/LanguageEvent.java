package com.norribex.setting;

/**
 * Posted on the default EventBus when the language changes; MainBase screens reload on
 * "EVENT_REFRESH_LANGUAGE".
 */
public class LanguageEvent {
    private String msg;

    public LanguageEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
