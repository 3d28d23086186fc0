// Stands in for Audience Network's Ad: what a listener's callbacks name.
package com.facebook.ads;

public interface Ad {
}
