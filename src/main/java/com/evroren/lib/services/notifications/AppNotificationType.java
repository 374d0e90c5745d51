/*
 * Maps each push notification kind to the string carried under the payload's "type" key; the
 * listener service compares incoming values against getType() to pick a branch.
 */
package com.evroren.lib.services.notifications;

public enum AppNotificationType {

    NEW_MESSAGE {
        @Override
        public String getType() {
            return "new_message";
        }
    },

    NEW_MATCH {
        @Override
        public String getType() {
            return "new_match";
        }
    },

    NEW_PAID_MESSAGES {
        @Override
        public String getType() {
            return "new_paid_message";
        }
    };

    public abstract String getType();
}
