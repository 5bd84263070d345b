/*
 * Receives Helpshift SDK events and passes only the unread-message count on to native code,
 * through the service's static native method. Other events and authentication failures lead to no
 * action.
 */
package com.gallador.helpshift;

import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;

import java.util.Map;

class HelpshiftSupportListener implements HelpshiftEventsListener
{
	HelpshiftSupportService supportService;
	
	@Override
	public void onEventOccurred(String event, Map<String,Object> data)
	{
		switch (event)
		{
			case "receivedUnreadMessageCount":
				// The count arrives boxed as an Integer in the event's data map and is unboxed to
				// an int for the native call.
				HelpshiftSupportService.nativeOnUnreadMessageCountReceived((Integer)data.get("count"));
				break;
		}
	}
	
	@Override
	public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason)
	{
	}
}
