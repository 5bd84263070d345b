/*
 * Wraps the Helpshift SDK for native callers. start builds the service. Building it installs the
 * SDK with logging on, registers a listener that relays unread counts back to native code, and
 * adds the service to ServicesManager. The other static methods log a user in or out, ask for the
 * unread count, or open the conversation or FAQ screen on the current activity. The screen-opening
 * methods pass a config map of tags and custom metadata built by getConversationConfig.
 */
package com.gallador.helpshift;

import com.helpshift.Helpshift;
import com.helpshift.UnsupportedOSVersionException;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;
import com.gallador.ogk.ServicesManager;

import java.util.HashMap;

public class HelpshiftSupportService extends Service
{
	static final String kConfigIsForChina = "isForChina";
	static final String kConfigEnableInAppNotification = "enableInAppNotification";
	static final String kConfigInAppNotificationAppearance = "inAppNotificationAppearance";
	static final String kConfigInAppNotificationBannerColor = "bannerBackgroundColor";
	static final String kConfigInAppNotificationTextColor = "textColor";
	static final String kConfigEnableLogging = "enableLogging";
	
	static final String kLoginUserId = "userId";
	static final String kConversationTags = "tags";
	static final String kConversationMetadata = "customMetadata";
	
	static native void nativeOnUnreadMessageCountReceived(int count);
	
	/**
	 * Keys and values pair up by index, so parameterValues must be at least as long as
	 * parameterKeys, and a repeated key keeps its last value. For example, keys {"a","b"} with
	 * values {"1","2"} give metadata {a=1, b=2} next to the tags array.
	 */
	static private HashMap<String,Object> getConversationConfig(String[] tags, String[] parameterKeys, String[] parameterValues)
	{
		HashMap<String,Object> config = new HashMap<>();
		
		config.put(kConversationTags,tags);
		
		HashMap<String,Object> metadata = new HashMap<>();
		
		for (int i=0;i<parameterKeys.length;++i)
			metadata.put(parameterKeys[i],parameterValues[i]);
		
		config.put(kConversationMetadata,metadata);
		
		return config;
	}
	
	HelpshiftSupportService (String appId, String domain, boolean isForChina, boolean enableInAppNotification)
	{
		HashMap<String,Object> config = new HashMap<>();
		
		config.put(kConfigEnableLogging,Boolean.TRUE);
		config.put(kConfigIsForChina,isForChina);
		config.put(kConfigEnableInAppNotification,enableInAppNotification);
		
		// If the OS version is unsupported, the install exception is swallowed and setup goes on
		// to register the listener anyway.
		try
		{
			Helpshift.install(ActivityLocator.getActivity().getApplication(),appId,domain,config);
		}
		catch (UnsupportedOSVersionException ignored)
		{
		}
		
		HelpshiftSupportListener listener = new HelpshiftSupportListener();
		listener.supportService = this;
		
		Helpshift.setHelpshiftEventsListener(listener);
	}
	
	static void loginUser (String userId)
	{
		// An empty user id is the logout signal: any non-empty id logs that user in, and "" calls
		// Helpshift.logout instead.
		if (!userId.isEmpty())
		{
			HashMap<String,String> config = new HashMap<>();
			config.put(kLoginUserId,userId);
			Helpshift.login(config);
		}
		else
		{
			Helpshift.logout();
		}
	}
	
	static void requestUnreadMessageCount ()
	{
		Helpshift.requestUnreadMessageCount();
	}
	
	static void showConversation (String[] tags, String[] parameterKeys, String[] parameterValues)
	{
		Helpshift.showConversation(ActivityLocator.getActivity(),getConversationConfig(tags,parameterKeys,parameterValues));
	}
	
	static void showFAQs (String[] tags, String[] parameterKeys, String[] parameterValues)
	{
		Helpshift.showFAQs(ActivityLocator.getActivity(),getConversationConfig(tags,parameterKeys,parameterValues));
	}
	
	/**
	 * Builds the service, which installs the SDK as a side effect, and hands it to
	 * ServicesManager.
	 */
	static void start (String appId, String domain, boolean isForChina, boolean enableInAppNotification)
	{
		ServicesManager.getInstance().addService(new HelpshiftSupportService(appId,domain,isForChina,enableInAppNotification));
	}
}
