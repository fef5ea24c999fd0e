// Stand-in for Yandex AppMetrica's com.yandex.metrica.YandexMetricaConfig (not served by any registry here).
package com.yandex.metrica;

/**
 * Keeps only the API key; AppMetrica's builder offers more settings.
 */
public class YandexMetricaConfig {
    public final String apiKey;

    private YandexMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey);
        }
    }
}
