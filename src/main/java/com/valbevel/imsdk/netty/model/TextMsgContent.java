/*
 * from parses stored JSON with Gson, and obtain builds content from typed text and a mention list,
 * pulling the links out of the text with URL. Mentions compare by uid alone, so callers can test
 * for a mention with contains. The translation fields have only getters and are filled by parsing.
 */
package com.valbevel.imsdk.netty.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The content of a text message (types 0 and 10), also the JSON form of a draft: the text, the
 * users it mentions, the links in it and, once translated, the translations.
 */
public class TextMsgContent {
    private static final Pattern URL = Pattern.compile("(https?://|www\\.)\\S+");

    private String mContent;
    /**
     * Starts empty, so getAtUsers is non-null after obtain. It also stays empty after from when
     * the JSON has no atUsers, since Gson builds the object through the no-arg constructor.
     */
    private List<AtUser> atUsers = new ArrayList<>();
    /**
     * Null, not an empty list, when the text has no link.
     */
    private List<String> urls;
    private String realShowTranslate;
    private String translateLocal;

    /** Parses the JSON of a text content (or a draft); null for null text. */
    public static TextMsgContent from(String json) {
        return new Gson().fromJson(json, TextMsgContent.class);
    }

    /** A text with its mentions: each entry of atList has "uid" and "name" (and "start"/"end"). */
    public static TextMsgContent obtain(String text, ArrayList<HashMap<String, Object>> atList) {
        TextMsgContent content = new TextMsgContent();
        content.mContent = text;
        if (atList != null) {
            for (HashMap<String, Object> at : atList) {
                // Only "uid" and "name" are read, and a value that is not a String throws
                // ClassCastException. Duplicate users are kept.
                AtUser user = new AtUser((String) at.get("uid"));
                user.name = (String) at.get("name");
                content.atUsers.add(user);
            }
        }
        List<String> urls = new ArrayList<>();
        // Null text is scanned as "", so it yields no links and urls stays null.
        Matcher matcher = URL.matcher(text == null ? "" : text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        content.urls = urls.isEmpty() ? null : urls;
        return content;
    }

    public String getContent() {
        return mContent;
    }

    public List<AtUser> getAtUsers() {
        return atUsers;
    }

    public List<String> getUrls() {
        return urls;
    }

    public String getRealShowTranslate() {
        return realShowTranslate;
    }

    public String getTranslateLocal() {
        return translateLocal;
    }

    /** A mentioned user; "-1" is everyone. Two are the same user when their uids are. */
    public static class AtUser {
        private String uid;
        private String name;

        public AtUser(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof AtUser && Objects.equals(uid, ((AtUser) o).uid);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(uid);
        }
    }
}
