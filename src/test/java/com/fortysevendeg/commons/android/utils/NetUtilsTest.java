/*
 * Tests NetUtils.hasConnectivity against the network that Robolectric's shadow ConnectivityManager
 * reports as active, replacing that network between checks. One test covers no network, a plain
 * connected one, and roaming ones, where the boolean argument decides whether roaming counts.
 */
package com.fortysevendeg.commons.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    @Test
    public void aConnectedNetworkCountsAndARoamingOneOnlyWhenRoamingIsOk() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no active network the answer is false even when roaming is allowed.
        connectivity.setActiveNetworkInfo(null);
        assertFalse(NetUtils.hasConnectivity(context, true));

        // A connected mobile network that is not roaming counts even when roaming is not allowed.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.CONNECTED));
        assertTrue(NetUtils.hasConnectivity(context, false));

        // A roaming network that is disconnected fails both ways, so the connected state is
        // checked and not only the roaming flag.
        NetworkInfo roaming = ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.DISCONNECTED);
        roaming.setRoaming(true);
        connectivity.setActiveNetworkInfo(roaming);
        assertFalse(NetUtils.hasConnectivity(context, false));
        assertFalse(NetUtils.hasConnectivity(context, true));

        // Connected and roaming: only the call that passes true accepts it.
        roaming = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.CONNECTED);
        roaming.setRoaming(true);
        connectivity.setActiveNetworkInfo(roaming);
        assertFalse(NetUtils.hasConnectivity(context, false));
        assertTrue(NetUtils.hasConnectivity(context, true));
    }
}
