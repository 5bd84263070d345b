/*
 * Tracks the Facebook login state for the native game layer and sends each change to it through
 * nativeOnStateChanged on the GL thread. onCreate builds the callback manager and registers a
 * login callback that maps success, cancel and error to state codes. onActivityResult must then
 * pass activity results into that manager so that the callback can fire. The state, the callback
 * manager and the app ID live in the companion object, so all instances share them and static JVM
 * callers can reach them. onResume reads the app ID from the activity metadata when none is set,
 * and setFacebookAppId checks a natively supplied ID against that same metadata.
 */
package com.gallador.netgameskit.social.facebook

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.UserSettingsManager
import com.facebook.internal.CallbackManagerImpl
import com.facebook.internal.ServerProtocol
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.gallador.ogk.ActivityExt
import com.gallador.ogk.ActivityLocator
import com.gallador.ogk.Service
import com.gallador.ogk.ThreadHelper
import java.util.LinkedList

class FacebookService : Service() {

    @Override
    override fun onCreate(bundle: Bundle?) {
        // This must run before onActivityResult, because callbackManager is lateinit and reading
        // it earlier throws.
        callbackManager = CallbackManagerImpl()
        // A cached token only sets the field and makes no native callback, so native code sees
        // this state only through getActiveSessionState.
        if (AccessToken.getCurrentAccessToken() != null) {
            state = STATE_NOT_LOGGED_IN_HAS_CACHED_TOKEN
        }

        // Subscribe auth change
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object: FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    // A result that carries no token is reported as a failed login, not as logged
                    // in.
                    if (result.accessToken != null) {
                        setActiveSessionState(STATE_LOGGED_IN)
                    } else {
                        setActiveSessionState(STATE_LOG_IN_FAILED)
                    }
                }

                // Cancelling reports the same code as an error, so native code cannot tell the two
                // apart.
                override fun onCancel() {
                    setActiveSessionState(STATE_LOG_IN_FAILED)
                }

                override fun onError(exception: FacebookException) {
                    setActiveSessionState(STATE_LOG_IN_FAILED)
                }
            }
        )
    }

    @Override
    override fun onResume() {
        // The metadata is read only while no ID is set, so an ID already stored by
        // setFacebookAppId is kept; the cast requires the current activity to be an ActivityExt.
        if (facebookAppId == null) {
            val metaFacebookAppId =
                (ActivityLocator.getActivity() as ActivityExt).getMetadata(FacebookSdk.APPLICATION_ID_PROPERTY)
            facebookAppId = metaFacebookAppId
        }
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The login callback registered in onCreate depends on this call to receive the login
        // activity's result and update the state.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val FacebookPrefs = "FacebookPrefs"
        internal lateinit var callbackManager: CallbackManager
        @JvmField
        var facebookAppId: String? = null;

        /**
         * These codes are passed as plain ints to nativeOnStateChanged and returned by
         * getActiveSessionState.
         */
        internal const val STATE_NOT_LOGGED_IN = 0
        internal const val STATE_NOT_LOGGED_IN_HAS_CACHED_TOKEN = 1
        internal const val STATE_LOGGING_IN = 2
        internal const val STATE_LOGGED_IN = 3
        internal const val STATE_LOG_IN_FAILED = 4
        internal const val STATE_LOG_IN_REFRESH_FAILED = 5
        internal const val STATE_LOGGED_OUT = 6

        private enum class LastAction {
            NONE,
            LOGIN,
            REQUEST_READ
        }

        private var action: LastAction = LastAction.NONE
        internal var state: Int = STATE_NOT_LOGGED_IN
        private const val LOG_TAG = "FacebookManager_java"

        /*
            * Permissions API
            */
        @JvmStatic
        fun updatePermissionForSDK(enabled: Boolean) {
            // The SDK setting is changed directly; this class does not store the choice.
            UserSettingsManager.setAdvertiserIDCollectionEnabled(enabled)
        }

        @JvmStatic
        fun setupPermissionForSDK() {
            val context: Context = ActivityLocator.getAppContext()
            // Sets a flag in the SDK's app-event preferences file; apply writes asynchronously, so
            // the value may not be on disk yet when this returns.
            context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("limitEventUsage", true)
                .apply()
        }

        @JvmStatic
        fun startLoginWithPermissions(params: Array<String>, requestCode: Int) {
            // Only permissions the current token lacks are requested; e.g. params [a, b] with a
            // already granted requests just [b].
            val permissions: MutableList<String> = LinkedList()
            for (p in params) {
                if (!hasPermission(p)) {
                    permissions.add(p)
                }
            }

            if (permissions.isEmpty()) {
                // An empty params array also reaches this branch and reports logged in, whether or
                // not a token exists.
                setActiveSessionState(STATE_LOGGED_IN)
            } else {
                LoginManager.getInstance().logInWithReadPermissions(
                    ActivityLocator.getActivity(),
                    permissions
                )
            }
        }

        @JvmStatic
        fun logout(clearImmediately: Boolean) {
            LoginManager.getInstance().logOut()
            // The state is set to logged out right after the SDK call, without waiting for any
            // callback.
            FacebookService.setActiveSessionState(STATE_LOGGED_OUT)
        }

        /*
            * Status API
            */
        @JvmStatic
        fun hasPermission(p: String): Boolean {
            val accessToken = AccessToken.getCurrentAccessToken()
            var result = false
            // With no current token, every permission check returns false.
            if (accessToken != null) {
                result = accessToken.permissions.contains(p)
            }
            return result;
        }

        @JvmStatic
        fun getAccessToken(): String {
            // Returns an empty string rather than null when there is no token, so callers test for
            // empty.
            var accessToken = AccessToken.getCurrentAccessToken()
            if (accessToken != null) {
                return accessToken.token
            } else {
                return ""
            }
        }

        @JvmStatic
        fun setActiveSessionState(state: Int) {
            // The GL task reads the field when it runs, not the argument, so two quick calls can
            // both deliver the later state.
            FacebookService.state = state
            ThreadHelper.callOnGLThread(
                {
                    nativeOnStateChanged(FacebookService.state)
                }
            )
        }

        @JvmStatic
        fun setFacebookAppId(value: String) {
            // The field is assigned before the check, so after a mismatch throws, facebookAppId
            // still holds the rejected value.
            facebookAppId = value

            val metaFacebookAppId =
                (ActivityLocator.getActivityExt()).getMetadata(FacebookSdk.APPLICATION_ID_PROPERTY)
            // A null metadata value never equals the non-null value, so a missing manifest entry
            // also throws.
            if (value != metaFacebookAppId) {
                Log.e(
                    "FacebookService",
                    "Mismatch between bundle Facebook ID=$metaFacebookAppId and C++ Facebook ID=$value"
                )
                throw IllegalStateException()
            }
        }

        @JvmStatic
        fun getFacebookAppID(): String? {
            return facebookAppId
        }

        @JvmStatic
        fun getActiveSessionState(): Int {
            return state
        }

        @JvmStatic
        fun getGraphAPIVersion(): String {
            return ServerProtocol.getDefaultAPIVersion()
        }

        @JvmStatic
        external fun nativeOnStateChanged(state: Int)
    }
}
