// Stand-in for the Blizzard mobile auth SDK (not served): no Battle.net account ever signs in here.
package com.blizzard.mobile.auth.environment;

public class Environment {
    public final String loginUrl;
    public final String accountCreationUrl;
    public final EnvironmentType environmentType;

    private Environment(Builder builder) {
        loginUrl = builder.loginUrl;
        accountCreationUrl = builder.accountCreationUrl;
        environmentType = builder.environmentType;
    }

    public static class Builder {
        private String loginUrl;
        private String accountCreationUrl;
        private EnvironmentType environmentType;

        public Builder setLoginUrl(String url) {
            loginUrl = url;
            return this;
        }

        public Builder setAccountCreationUrl(String url) {
            accountCreationUrl = url;
            return this;
        }

        public Builder setEnvironmentType(EnvironmentType type) {
            environmentType = type;
            return this;
        }

        public Environment build() {
            return new Environment(this);
        }
    }
}
