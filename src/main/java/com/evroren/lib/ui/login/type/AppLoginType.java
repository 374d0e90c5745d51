/*
 * Enumerates two login providers, and each constant overrides getStringType to return its own
 * fixed label text.
 */
package com.evroren.lib.ui.login.type;

public enum AppLoginType {

    FACEBOOK_PROVIDER {
        @Override
        public String getStringType() {
            return "Facebook";
        }
    },
    ACCOUNT_KIT_PROVIDER {
        @Override
        public String getStringType() {
            return "AccountKit";
        }
    };

    public abstract String getStringType();
}
