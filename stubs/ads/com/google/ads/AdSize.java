// Stand-in for the ad SDK's banner size, which is not rebuilt.
package com.google.ads;

public class AdSize
{
	/**
	 * Holds no width or height, unlike the SDK's banner size.
	 */
	public static final AdSize BANNER = new AdSize();
}
