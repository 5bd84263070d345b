/*
 * Passes the player's GDPR consent choice to FairBid user info, skipping silently when no
 * application context is available yet.
 */
package com.gallador.fairbid;

import android.content.Context;

import com.fyber.fairbid.user.UserInfo;
import com.gallador.ogk.ActivityLocator;

public class FairBidGDPRConsent {
    public static void setGDPRConsent( boolean granted) {
        Context context = ActivityLocator.getAppContext();

        if (context == null) {
            return;
        }

        UserInfo.setGdprConsent(granted, context);
    }
}
