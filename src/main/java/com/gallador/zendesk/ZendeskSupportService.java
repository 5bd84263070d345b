/*
 * Connects the app to the Zendesk support SDK: start builds and registers a service whose
 * constructor sets up the SDK with the given app id, URL and GUID under an anonymous identity.
 * Static entry points open the contact, help-centre and request-list screens. showHelpCentre fills
 * a shared static feedback configuration and the SDK's custom ticket fields before the help centre
 * opens. checkNewComments compares the comment count stored for each known request with the count
 * fetched from the server, and for each request that gained comments it raises a native
 * notification counter on the GL thread.
 */
package com.gallador.zendesk;

import android.content.Intent;

import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;
import com.gallador.ogk.ServicesManager;
import com.gallador.ogk.ThreadHelper;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.model.request.Request;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.requests.RequestActivity;
import com.zendesk.sdk.storage.RequestStorage;
import com.zendesk.sdk.support.SupportActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZendeskSupportService extends Service {

    /**
     * Shared by every showHelpCentre call, so its tags stay until the next call; additionalInfo is
     * not assigned in this class, so getAdditionalInfo returns null unless it is set elsewhere.
     */
    static OGKZendeskFeedbackConfiguration feedbackConfig = new OGKZendeskFeedbackConfiguration();

    ZendeskSupportService(String zendeskAppID, String zendeskUrl, String zendeskGUID) {
        // Needs a current activity, because the SDK is initialised against it.
        ZendeskConfig.INSTANCE.init(ActivityLocator.getActivity(), zendeskUrl, zendeskAppID, zendeskGUID);

        Identity identity = new AnonymousIdentity.Builder()
                .build();
        ZendeskConfig.INSTANCE.setIdentity(identity);
    }

    static void start(String zendeskAppID, String zendeskUrl, String zendeskGUID) {
        ServicesManager.getInstance().addService(new ZendeskSupportService(zendeskAppID, zendeskUrl, zendeskGUID));
    }

    static void showContactUs() {
        Intent intent = new Intent(ActivityLocator.getActivity(), ContactZendeskActivity.class);
        ActivityLocator.getActivity().startActivity(intent);
    }

    /**
     * ticketData and ticketText are parallel: entry i pairs field id ticketData[i] with text
     * ticketText[i], so ids {101, 102} with texts {"a", "b"} give two custom fields. The loop
     * length comes from ticketText, so ticketData must be at least as long.
     */
    static void showHelpCentre(String tags, String[] tagData, long[] ticketData, String[] ticketText) {
        // Arrays.asList gives a fixed-size list backed by tagData.
        feedbackConfig.tags = Arrays.asList(tagData);
        ArrayList<CustomField> customFields = new ArrayList<>();
        for (int i = 0; i < ticketText.length; i++) {
            customFields.add(new CustomField(ticketData[i], ticketText[i].toString()));
        }
        ZendeskConfig.INSTANCE.setCustomFields(customFields);

        new SupportActivity.Builder()
                .withCategoriesCollapsed(true)
                .withContactConfiguration(feedbackConfig)
                .show(ActivityLocator.getActivity());
    }

    static void showRequestList() {
        Intent intent = new Intent(ActivityLocator.getActivity(), RequestActivity.class);
        ActivityLocator.getActivity().startActivity(intent);
    }

    static void checkNewComments() {
        final RequestStorage requestStorage = ZendeskConfig.INSTANCE.storage().requestStorage();

        // With no stored requests, there is nothing to compare, so the network call is skipped.
        if (CollectionUtils.isEmpty(requestStorage.getStoredRequestIds())) {
            return;
        }

        // The stored counts are read before the asynchronous fetch, so the comparison is against
        // the counts as they were when the check began.
        final Map<String, Integer> storedRequestToCommentsMap = new HashMap<>();

        for (String requestId : requestStorage.getStoredRequestIds()) {
            storedRequestToCommentsMap.put(requestId, requestStorage.getCommentCount(requestId));
        }

        ZendeskConfig.INSTANCE.provider().requestProvider().getAllRequests(new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(final List<Request> result) {
                calculateBadgeCounts(result, storedRequestToCommentsMap);
            }

            @Override
            public void onError(ErrorResponse error) {
                Logger.e("TAG", error);
            }
        });
    }

    /**
     * Each request raises the counter at most once: a stored count of 2 against a server count of
     * 5 gives one increment, not three. Requests with no stored count, or with a null count on
     * either side, are skipped.
     */
    static void calculateBadgeCounts(List<Request> result, Map<String, Integer> storedRequestToCommentsMap) {
        for (Request request : result) {
            final Integer commentCount = request.getCommentCount();
            final Integer storedCommentCount = storedRequestToCommentsMap.get(request.getId());

            if ((commentCount != null) && (storedCommentCount != null) && (commentCount - storedCommentCount) > 0) {
                // The native counter is only touched on the GL thread, with one posted runnable
                // per request that gained comments.
                ThreadHelper.callOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeIncrementNotificationCounter();
                    }
                });
            }
        }
    }

    /**
     * Supplies tags and additional info from its public fields, and always gives "Support" as the
     * ticket subject.
     */
    static class OGKZendeskFeedbackConfiguration extends BaseZendeskFeedbackConfiguration {
        public List<String> tags;
        public String additionalInfo;

        @Override
        public String getAdditionalInfo() {
            return additionalInfo;
        }

        @Override
        public List<String> getTags() {
            return tags;
        }

        @Override
        public String getRequestSubject() {
            return "Support";
        }
    }

    static native void nativeIncrementNotificationCounter();
}
