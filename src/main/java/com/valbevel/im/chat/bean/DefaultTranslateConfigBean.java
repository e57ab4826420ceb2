/*
 * Holds the default receiving translation as read from storage: the channel and target-language
 * codes, each with a display name. All values are exposed only through getters, so they come
 * solely from parsing.
 */
package com.valbevel.im.chat.bean;

/** The user's default receiving translation (stored as JSON under "TranslateDefaultConfig_" + uid). */
public class DefaultTranslateConfigBean {
    private String receiveChannel;
    private String receiveChannelName;
    private String receiveTargetLang;
    private String receiveTargetLangName;

    public String getReceiveChannel() {
        return receiveChannel;
    }

    public String getReceiveChannelName() {
        return receiveChannelName;
    }

    public String getReceiveTargetLang() {
        return receiveTargetLang;
    }

    public String getReceiveTargetLangName() {
        return receiveTargetLangName;
    }
}
