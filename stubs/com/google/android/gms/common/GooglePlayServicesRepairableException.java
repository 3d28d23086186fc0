// Stands in for Play services' GooglePlayServicesRepairableException; the stand-ins have no repairable state, so none
// throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
