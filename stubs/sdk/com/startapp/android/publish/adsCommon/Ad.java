// Stand-in for the StartApp SDK (an ad service, not served here): the ad handed to display listeners.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
