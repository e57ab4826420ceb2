/*
 * Holds the start configuration in one nested ConfigInfo. Its field initializers give every
 * setting a default, so code that reads it before or without a server value still gets usable
 * values.
 */
package com.valbevel.base.racing.models;

/** The app's start configuration, kept by {@link unnamed.UserSettings}. */
public class BootInfo {
    /**
     * Created eagerly, so a fresh BootInfo never answers null from getConfigInfo.
     */
    private ConfigInfo configInfo = new ConfigInfo();

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public static class ConfigInfo {
        private String oss_config_type = "";
        /** 1: audio and video calls are on. */
        private int enableAudioAndVideoCalls = 1;
        /** How long after sending a message may be withdrawn. */
        private long messageRecallTimeMilli = 2 * 60 * 1000L;
        /** "0": the new group-call flow. */
        private String video_source_config = "0";
        /**
         * Defaults to 0.
         */
        private int onlyAllowAdminViewGroupPersonCount;
        /** 1: group admins and the owner may withdraw any time. */
        private int groupMangerMessageRecallTime = 1;

        public String getOss_config_type() {
            return oss_config_type;
        }

        public int getEnableAudioAndVideoCalls() {
            return enableAudioAndVideoCalls;
        }

        public long getMessageRecallTimeMilli() {
            return messageRecallTimeMilli;
        }

        public String getVideo_source_config() {
            return video_source_config;
        }

        public int getOnlyAllowAdminViewGroupPersonCount() {
            return onlyAllowAdminViewGroupPersonCount;
        }

        public int getGroupMangerMessageRecallTime() {
            return groupMangerMessageRecallTime;
        }
    }
}
