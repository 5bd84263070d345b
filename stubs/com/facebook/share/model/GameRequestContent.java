/* Stand-in for the Facebook SDK's GameRequestContent (the real SDK is not served here): kept as
   extras title, message, data, filters, action_type (enum names), to (String list) when set. */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {
    public enum Filters { APP_USERS, APP_NON_USERS }

    public enum ActionType { SEND, ASKFOR }

    private final Bundle extras;

    public GameRequestContent(Builder builder) {
        extras = new Bundle(builder.extras);
    }

    // Used by GameRequestDialog: the request as Intent extras.
    public Bundle toExtras() {
        return new Bundle(extras);
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder setTitle(String title) {
            extras.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            extras.putString("message", message);
            return this;
        }

        public Builder setData(String data) {
            extras.putString("data", data);
            return this;
        }

        public Builder setFilters(Filters filters) {
            extras.putString("filters", filters.name());
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            extras.putString("action_type", actionType.name());
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            extras.putStringArrayList("to", new ArrayList<>(recipients));
            return this;
        }
    }
}
