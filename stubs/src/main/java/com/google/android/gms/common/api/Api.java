// Stand-in for Google Play services' Api: names an API that a client adds.
package com.google.android.gms.common.api;

public final class Api<O> {
}
