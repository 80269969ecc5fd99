// Plain stand-in for the Google Maps Android API v2 (Play services): a camera move that a GoogleMap applies.
package com.google.android.gms.maps;

public final class CameraUpdate {

    interface Move {
        void apply(GoogleMap map);
    }

    final Move mMove;

    CameraUpdate(Move move) {
        mMove = move;
    }
}
