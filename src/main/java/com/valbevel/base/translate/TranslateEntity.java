/*
 * Mutable bean for one chat's translation setting, stored as JSON by TranslateManager and changed
 * through plain void setters. A fresh instance is off (openTranslate false) with every text field
 * null. TranslateManager switches exactly such a blank instance on when nothing was stored.
 */
package com.valbevel.base.translate;

/**
 * One translation setting of a chat: whether it is on, the channel that translates and the target
 * language, and its id on the server once uploaded.
 */
public class TranslateEntity {
    /**
     * Stays null until set, which is the state of a fresh or never-uploaded setting.
     */
    private String translateId;
    private boolean openTranslate;
    /**
     * Code and name are separate fields with nothing linking them; set both together so a stored
     * setting stays consistent.
     */
    private String translateChannelCode;
    private String translateChannelName;
    private String translateLanguageCode;
    private String translateLanguageName;

    public String getTranslateId() {
        return translateId;
    }

    public void setTranslateId(String translateId) {
        this.translateId = translateId;
    }

    public boolean isOpenTranslate() {
        return openTranslate;
    }

    public void setOpenTranslate(boolean openTranslate) {
        this.openTranslate = openTranslate;
    }

    public String getTranslateChannelCode() {
        return translateChannelCode;
    }

    public void setTranslateChannelCode(String translateChannelCode) {
        this.translateChannelCode = translateChannelCode;
    }

    public String getTranslateChannelName() {
        return translateChannelName;
    }

    public void setTranslateChannelName(String translateChannelName) {
        this.translateChannelName = translateChannelName;
    }

    public String getTranslateLanguageCode() {
        return translateLanguageCode;
    }

    public void setTranslateLanguageCode(String translateLanguageCode) {
        this.translateLanguageCode = translateLanguageCode;
    }

    public String getTranslateLanguageName() {
        return translateLanguageName;
    }

    public void setTranslateLanguageName(String translateLanguageName) {
        this.translateLanguageName = translateLanguageName;
    }
}
