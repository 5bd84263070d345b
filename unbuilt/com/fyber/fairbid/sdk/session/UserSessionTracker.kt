/*
 * Keeps a rolling history of user sessions built from ad activity. The constructor turns storage
 * persistence on or off based on the session limit. start() folds the previous last session into
 * the stored list and opens a new UserSession, which the track methods then feed with timestamps
 * from the clock helper. As an EventStream listener, onEvent hooks each displayed ad's display,
 * click and reward signals on the executor and turns them into impressions, clicks and completions
 * on the current session. start() must run before any tracking or any read of the current session.
 */
package com.fyber.fairbid.sdk.session

import androidx.annotation.VisibleForTesting
import com.fyber.core.display.events.AdEvents
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import java.util.concurrent.ExecutorService

/**
 * sessionLimit is how many sessions are kept. Zero turns persistence off, and it must not be
 * negative, since takeLast throws IllegalArgumentException for a negative count.
 */
class UserSessionTracker(
    private val executor: ExecutorService,
    private val clockHelper: Utils.ClockHelper,
    private val storage: UserSessionStorage,
    private val sessionLimit: Int
) : EventStream.Listener<AdEvents.AdEvent> {

    /**
     * Set only by start(); reading or tracking before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentSession: UserSession

    init {
        if (sessionLimit == 0) {
            // sessions are disabled: clear the stored data and stop persisting it
            storage.resetAllData()
            storage.disablePersistence()
        } else {
            storage.enablePersistence()
        }
    }

    private fun persistExpiringSession() {
        // A missing last session adds nothing, so the merge below then works on the stored
        // sessions alone.
        val lastSession = storage.lastSession?.let { listOf(it) } ?: listOf()

        // Example: with limit 3, stored sessions starting at 10, 20 and 30 plus a last session at
        // 40 sort to 10, 20, 30, 40 and keep 20, 30, 40.
        val sessions = storage.storedSessions
            .plus(lastSession)
            .sortedBy { it.startTimestamp }
            // Add and take the last N session only
            .takeLast(n = sessionLimit)

        storage.storedSessions = sessions
    }

    fun getAllSessions(): List<UserSessionState> {
        val currentSession = listOf(getCurrentSession())

        // The current session is appended after the stored ones without sorting. With limit 2 and
        // stored [a, b], the result is [b, current]; with limit 0 it is empty.
        return storage.storedSessions
            .plus(currentSession)
            .takeLast(n = sessionLimit)
    }

    fun getCurrentSession(): UserSessionState = currentSession.state

    fun start() {
        // This must come before resetLastSession so the previous session is saved into the history
        // before it is cleared.
        persistExpiringSession()
        storage.resetLastSession()
        // The new session starts at the current clock time and writes through the same storage.
        currentSession = UserSession(clockHelper.currentTimeNoLagMillis, storage)
    }

    /**
     * An auction counts as a plain interaction at the current time, exactly as trackBackground
     * does.
     */
    fun trackAuction() {
        currentSession.trackInteraction(
            clockHelper.currentTimeNoLagMillis
        )
    }

    fun trackBackground() {
        currentSession.trackInteraction(
            clockHelper.currentTimeNoLagMillis
        )
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun trackClick(adType: Constants.AdType) {
        currentSession.trackClick(adType, clockHelper.currentTimeNoLagMillis)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun trackCompletion() {
        currentSession.trackCompletion(clockHelper.currentTimeNoLagMillis)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun trackImpression(adType: Constants.AdType) {
        currentSession.trackImpression(adType, clockHelper.currentTimeNoLagMillis)
    }

    /**
     * Only Display events that carry an ad display are handled; every listener below runs on the
     * executor.
     */
    override fun onEvent(event: AdEvents.AdEvent) {
        when (event) {
            is AdEvents.Display -> {
                val adDisplay = event.adDisplay
                adDisplay?.let {
                    adDisplay.adDisplayedListener.addListener(
                        object : SettableFuture.Listener<Boolean> {
                            override fun onComplete(
                                result: Boolean?,
                                error: Throwable?
                            ) {
                                // Null or false results and errors leave the session untouched.
                                if (result == true) {
                                    trackImpression(event.adType)
                                }
                            }
                        }
                        , executor
                    )

                    val adType = event.adType
                    // ad type with ordinal 3 reports clicks through the event stream itself
                    if (adType != null && adType.ordinal == 3) {
                        // The stream listener calls trackClick for each click event it receives.
                        adDisplay.clickEventStream.addListener(
                            object : EventStream.Listener<Boolean> {
                                override fun onEvent(clicked: Boolean) {
                                    trackClick(event.adType)
                                }
                            },
                            executor
                        )
                    } else {
                        // In this branch the click comes from the stream's future; a false or null
                        // value is logged instead of tracked.
                        adDisplay.clickEventStream.eventFuture.addListener(
                            object : SettableFuture.Listener<Boolean> {
                                override fun onComplete(
                                    clicked: Boolean?,
                                    error: Throwable?
                                ) {
                                    if (clicked == true) {
                                        trackClick(event.adType)
                                    } else {
                                        Logger.error(
                                            "A click was reported but its 'clicked' value " +
                                                "was '$clicked'. This should not happen!. " +
                                                "Not tracking a click for this 'click' " +
                                                "event for this session "
                                        )
                                    }
                                }
                            },
                            executor
                        )
                    }
                    adDisplay.rewardListener.addListener(
                        object : SettableFuture.Listener<Boolean> {
                            override fun onComplete(
                                rewarded: Boolean?,
                                error: Throwable?
                            ) {
                                // A completion counts only when the reward future reports true.
                                if (rewarded == true) {
                                    trackCompletion()
                                }
                            }
                        },
                        executor
                    )
                }
            }
            else -> {}
        }
    }
}
