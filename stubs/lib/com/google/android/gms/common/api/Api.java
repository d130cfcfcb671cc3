// Stand-in for Google Play services common api, the client of the cast device stand-in. Holds only what kbox calls.
package com.google.android.gms.common.api;

public final class Api<O> {
}
