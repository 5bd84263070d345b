/* Stand-in for the AppsFlyer ad revenue SDK's MediationNetwork (the real library is not served here): the mediation platform of an ad impression. */
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    ironsource
}
