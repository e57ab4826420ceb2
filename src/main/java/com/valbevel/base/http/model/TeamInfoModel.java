/*
 * Read-only bean with no constructor or setters, so the fields are filled reflectively. Any value
 * the server leaves out keeps its default: null for text and 0 for counts.
 */
package com.valbevel.base.http.model;

/**
 * A team as the server reports it: its name and invite code, the page that registers people with
 * the code, whether it is the owner's default team (1), and how many people it has invited in
 * all, today, yesterday and this month. The home screen's totals come in the same form.
 */
public class TeamInfoModel {
    private String teamId;
    private String teamName;
    private String inviteCode;
    private String registerHtml;
    /**
     * 1 marks the default team, so a missing value reads as 0, meaning not the default.
     * TeamUpdateApi sends the same flag as the text "1".
     */
    private int isDefaultTeam;
    private int totalInviteNum;
    private int todayInviteNum;
    private int yesterdayInviteNum;
    private int mouthInviteCount;

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getRegisterHtml() {
        return registerHtml;
    }

    public int getIsDefaultTeam() {
        return isDefaultTeam;
    }

    public int getTotalInviteNum() {
        return totalInviteNum;
    }

    public int getTodayInviteNum() {
        return todayInviteNum;
    }

    public int getYesterdayInviteNum() {
        return yesterdayInviteNum;
    }

    public int getMouthInviteCount() {
        return mouthInviteCount;
    }
}
