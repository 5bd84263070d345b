/*
 * Passes the user's GDPR consent choice straight to the ironSource SDK.
 */
package com.gallador.ironSource;

import com.ironsource.mediationsdk.IronSource;

public class IronSourceGDPRConsent
{
	static public void setGDPRConsent(boolean consentGiven)
	{
		IronSource.setConsent(consentGiven);
	}
}
