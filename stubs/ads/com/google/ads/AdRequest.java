// Stand-in for the ad SDK's ad request, which is not rebuilt: it asks for nothing.
package com.google.ads;

public class AdRequest
{
}
