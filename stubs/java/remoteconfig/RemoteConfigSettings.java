// Stand-in for Firebase Remote Config's settings (not served here): the minimum fetch interval.
package remoteconfig;

public class RemoteConfigSettings {
    private final long minimumFetchIntervalInSeconds;

    private RemoteConfigSettings(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public static class RemoteConfigSettingsBuilder {
        private long minimumFetchIntervalInSeconds = 43200L;

        /**
         * Negative seconds are stored here, unlike Firebase, whose builder throws
         * IllegalArgumentException.
         */
        public RemoteConfigSettingsBuilder setMinimumFetchInterval(long seconds) {
            this.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(minimumFetchIntervalInSeconds);
        }
    }
}
