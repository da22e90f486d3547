// Stand-in for the AdMob SDK: a request for an ad, with no targeting.
package com.google.ads;

public class AdRequest {
}
