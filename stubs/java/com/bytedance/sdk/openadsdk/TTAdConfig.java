// Stand-in for the Pangle ad SDK (not served): the SDK settings the app builds at start.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {

    private String appId;
    private String data;

    public String getData() {
        return data;
    }

    void setData(String data) {
        this.data = data;
    }

    public static final class Builder {

        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        /**
         * This method and the switches below return without storing their argument in this stub,
         * while the Pangle SDK's builder carries each setting into the config it builds.
         */
        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder data(String data) {
            config.data = data;
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
