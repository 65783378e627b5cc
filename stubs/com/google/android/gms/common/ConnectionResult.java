// Stand-in for Google Play services' ConnectionResult; it only covers what this project calls
// (the type handed to GoogleApiClient.OnConnectionFailedListener).
package com.google.android.gms.common;

public class ConnectionResult {
}
