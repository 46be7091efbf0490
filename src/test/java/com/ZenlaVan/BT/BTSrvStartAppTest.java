/*
 * Runs the Bluetooth bond-state service under Robolectric and checks what it offers when a remote
 * pairs. Each test fakes a device with a name and a bond state, broadcasts the bond change, drains
 * the main looper, then reads the latest alert dialog or the next activity the app started. A
 * recognised name with no matching package installed gets a store offer, and its positive button
 * starts a market intent. With the package installed, the offer is to start the app. A bonding
 * device, or a bonded device with an unrecognised name, gets no dialog at all.
 */
package com.ZenlaVan.BT;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A known remote that finishes pairing makes the service offer its app. */
@RunWith(RobolectricTestRunner.class)
public class BTSrvStartAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The permission is granted before the service is set up, so the device calls made while
        // handling the broadcast run as on a phone where the user allowed Bluetooth connect.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        Robolectric.setupService(BTSrvStartApp.class);
    }

    /**
     * Every call uses the same address; only the name and bond state change between cases. The
     * broadcast is handled on the main looper, so without the idle no dialog would exist yet when
     * the caller looks for it.
     */
    private void bond(String name, int state) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(state);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pairedRemoteWithoutItsAppOffersTheStore() {
        bond("Lazy@Home 3", BluetoothDevice.BOND_BONDED);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download from Google Play ?", shadowOf(offer).getMessage().toString());

        // The click's work runs on the main looper, so the looper is drained before the started
        // intent is read.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.ZenlaVan.HC", store.getDataString());
    }

    @Test
    public void installedAppIsOfferedToStart() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ZenlaVan.ireemo";
        // The package info carries only a package name and declares no activities, so it counts as
        // installed but has no launcher screen.
        shadowOf(app.getPackageManager()).installPackage(info);
        bond("iReemo 2", BluetoothDevice.BOND_BONDED);
        assertEquals("Do you want to start App: iReemo ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pairedPadIsOfferedItsOwnApp() {
        bond("iReemoPad 1", BluetoothDevice.BOND_BONDED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.ZenlaVan.iReemoPad", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void startingAnAppWithoutALauncherScreenOpensNothing() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ZenlaVan.ireemo";
        shadowOf(app.getPackageManager()).installPackage(info);
        bond("iReemo 2", BluetoothDevice.BOND_BONDED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bondingOrUnknownDevicesOfferNothing() {
        // Two cases in one test: a device still bonding with a recognised name, then a bonded
        // device with an unrecognised name. A null latest dialog means neither broadcast raised
        // one.
        bond("iReemo 2", BluetoothDevice.BOND_BONDING);
        bond("Headset", BluetoothDevice.BOND_BONDED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
