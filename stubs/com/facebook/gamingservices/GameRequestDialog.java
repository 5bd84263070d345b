/* Stand-in for the Facebook SDK's GameRequestDialog (the real SDK is not served here): opens
   FacebookActivity with the request; the result gives recipients, error or cancel. */
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final int REQUEST_CODE = 0xFB02;
    public static final String EXTRA_RECIPIENTS = "com.facebook.request.recipients";

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    // Test hook: the data of a sent request with these recipient ids (deliver with RESULT_OK).
    public static Intent resultWithRecipients(String... recipientIds) {
        return new Intent().putExtra(EXTRA_RECIPIENTS, recipientIds);
    }

    @Override
    protected Bundle toExtras(GameRequestContent content) {
        return content.toExtras();
    }

    @Override
    protected boolean onResult(int resultCode, Intent data, FacebookCallback<Result> callback) {
        boolean ok = resultCode == Activity.RESULT_OK && data != null;
        String[] recipients = ok ? data.getStringArrayExtra(EXTRA_RECIPIENTS) : null;
        if (ok && data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
        } else if (recipients != null) {
            callback.onSuccess(new Result(List.of(recipients)));
        } else {
            callback.onCancel();
        }
        return true;
    }

    public static final class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
