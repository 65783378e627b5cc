// Stand-in for Google Play services' Api (names an API a GoogleApiClient is built with, and the
// type of its options); it only covers what this project calls.
package com.google.android.gms.common.api;

public final class Api<O> {
}
