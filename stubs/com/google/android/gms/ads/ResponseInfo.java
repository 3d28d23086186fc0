// Stands in for AdMob's ResponseInfo; the stand-in's ads come from no ad network, so there is nothing to report.
package com.google.android.gms.ads;

public final class ResponseInfo {
}
