// Stand-in for the IM client SDK (not served by any registry here): which push channels are on,
// with their credentials, the app key and the push navigation address.
package io.rong.push.pushconfig;

public class PushConfig {
    private boolean fcm;
    private boolean gcm;
    private boolean hwPush;
    private boolean vivoPush;
    private String miAppId;
    private String miAppKey;
    private String meizuAppId;
    private String meizuAppKey;
    private String oppoAppKey;
    private String oppoAppSecret;
    private String appKey;
    private String pushNaviAddress;

    public boolean isFCMEnabled() {
        return fcm;
    }

    public boolean isGCMEnabled() {
        return gcm;
    }

    public boolean isHWPushEnabled() {
        return hwPush;
    }

    public boolean isVivoPushEnabled() {
        return vivoPush;
    }

    public String getMiAppId() {
        return miAppId;
    }

    public String getMeizuAppKey() {
        return meizuAppKey;
    }

    public String getOppoAppSecret() {
        return oppoAppSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPushNaviAddress() {
        return pushNaviAddress;
    }

    public static class Builder {
        private final PushConfig config = new PushConfig();

        public Builder enableFCM(boolean enable) {
            config.fcm = enable;
            return this;
        }

        public Builder enableGCM(boolean enable) {
            config.gcm = enable;
            return this;
        }

        public Builder enableHWPush(boolean enable) {
            config.hwPush = enable;
            return this;
        }

        public Builder enableVivoPush(boolean enable) {
            config.vivoPush = enable;
            return this;
        }

        public Builder enableMiPush(String appId, String appKey) {
            config.miAppId = appId;
            config.miAppKey = appKey;
            return this;
        }

        public Builder enableMeiZuPush(String appId, String appKey) {
            config.meizuAppId = appId;
            config.meizuAppKey = appKey;
            return this;
        }

        public Builder enableOppoPush(String appKey, String appSecret) {
            config.oppoAppKey = appKey;
            config.oppoAppSecret = appSecret;
            return this;
        }

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setPushNaviAddress(String address) {
            config.pushNaviAddress = address;
            return this;
        }

        public PushConfig build() {
            return config;
        }
    }
}
