/*
 * Stand-in for MoPub's MoPubErrorCode (MoPub is an ad service: plain stand-in, no ad network).
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	/**
	 * The MoPub SDK's MoPubErrorCode has many more constants, such as NETWORK_TIMEOUT; this stub
	 * has only NO_FILL.
	 */
	NO_FILL
}
