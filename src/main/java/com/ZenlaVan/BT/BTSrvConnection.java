/*
 * Watches Bluetooth pairing and offers to install or launch a companion app for recognized
 * devices. onCreate fills a prefix-to-package table, registers a receiver for bond broadcasts and
 * starts a repeating scan on a main-thread handler. The scan and the receiver both match a device
 * name against the table by prefix, in insertion order. When a device becomes bonded, the receiver
 * checks the mapped package and shows an overlay dialog that opens its store page or launches it.
 * The scan reruns every 3 seconds and stops the service on its twentieth run; onDestroy cancels
 * the scan and unregisters the receiver.
 */
package com.ZenlaVan.BT;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import common.util.log.Logger;

public class BTSrvConnection extends Service {
    /**
     * Lookups take the first prefix that matches, in insertion order, so order matters:
     * "iReemoPad" is tested before "iReemo", and a device named "iReemoPad 2" maps to
     * com.ZenlaVan.iReemoPad even though it also starts with "iReemo".
     */
    Map<String, String> devicePackages = new LinkedHashMap<String, String>();

    /**
     * Counts poll runs; it is only read and written on the handler's thread, so it needs no
     * locking.
     */
    int attempts = 0;
    boolean polling = true;

    BluetoothAdapter bluetoothAdapter = BluetoothAdapter
            .getDefaultAdapter();

    /**
     * Built without a Looper argument, so it posts to the thread that creates the service, the
     * main thread, where the receiver's onReceive also runs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // The count is logged before the increment: the first run logs 0 and leaves attempts
            // at 1.
            Logger.debug("THL S", "" + (attempts++));

            // The twentieth run reaches 20 here and stops the service without rescheduling. That
            // leaves at most 19 scans, and at 3-second spacing the stop comes about 57 seconds
            // after the first run.
            if (20 <= attempts) {
                stopSelf();
                return;
            }

            // With Bluetooth off the scan is skipped, but the task still reschedules, so the
            // attempt limit keeps counting down.
            if (bluetoothAdapter.isEnabled() == true) {
                // get paired devices
                Set<BluetoothDevice> aryPairedDevices = bluetoothAdapter.getBondedDevices();

                // The empty string marks "no match yet"; the device loop ends as soon as it
                // becomes non-empty.
                String pkgName = "";
                // Iterator to access aryPairedDevices
                Iterator<BluetoothDevice> itr = aryPairedDevices.iterator();

                while (itr.hasNext()) {
                    // device objects

                    BluetoothDevice dev = itr.next();

                    String name = dev.getName();

                    // A device with a null or empty name can't match any prefix and is passed
                    // over.
                    if ((name != null) && (name.length() > 0)) {
                        for (Map.Entry<String, String> entry : devicePackages.entrySet()) {
                            if (name.startsWith(entry.getKey())) {
                                pkgName = entry.getValue();
                                break;
                            }
                        }

                        // The loop leaves at the first paired device that matched, so the bonded
                        // set's iteration order decides which device wins.
                        if (pkgName.length() > 0) {
                            break;
                        }
                    }

                }


                if (pkgName.length() > 0) {
                    isInstalled(pkgName);
                    isRunning(pkgName);
                }


            }

            // The task reschedules after its scan, so each 3-second delay counts from the end of
            // the previous run.
            if (true == polling) {
                handler.postDelayed(pollTask, 3000);
            }
        }
    };


    private final BTSrvStartAppStub binder = new BTSrvStartAppStub() {

    };

    /**
     * Offers a download or a launch once a named device becomes bonded and maps to a package: a
     * download if the package is missing, a launch if it is installed but not in the foreground.
     */
    class BondStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ACL-connected broadcasts also pass the filter, but they fail this action test and
            // return without doing anything.
            String action = intent.getAction();
            String pkgName = "";
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btDevice == null)
                    return;

                String name = btDevice.getName();

                if ((name != null) && (name.length() > 0)) {

                    if (BluetoothDevice.BOND_NONE == btDevice.getBondState()) {//沒有配對
                        Logger.debug("DEBUG", "dev(" + name + ") none");
                    } else if (BluetoothDevice.BOND_BONDING == btDevice.getBondState()) {//正在配對中
                        Logger.debug("DEBUG", "dev(" + name + ") bonding");
                    } else if (BluetoothDevice.BOND_BONDED == btDevice.getBondState()) {//已配對
                        Logger.debug("DEBUG", "dev(" + name + ") bonded");

                        for (Map.Entry<String, String> entry : devicePackages.entrySet()) {
                            if (name.startsWith(entry.getKey())) {
                                pkgName = entry.getValue();
                                break;
                            }
                        }
                    }
                }

                // pkgName is non-empty only after a bonded device matched a prefix. The install
                // check comes first because a package that is not installed can't be running.
                if (pkgName.length() > 0) {
                    if (isInstalled(pkgName) == false) {
                        Logger.debug("DEBUG", "Download App(" + pkgName + ")");
                        promptDownload(pkgName);
                    } else if (isRunning(pkgName) == false) {
                        Logger.debug("DEBUG", "Start App(" + pkgName + ")");
                        promptStart(pkgName);
                    } else {
                        Logger.debug("DEBUG", "App(" + pkgName + ") is running.");
                    }
                }
            }
        }
    }

    BondStateReceiver bondReceiver = new BondStateReceiver();

    /**
     * Shows a dialog offering the store page for packageName. The title uses the prefix found by
     * reverse lookup, and a package absent from devicePackages shows no dialog.
     */
    public void promptDownload(final String packageName) {
        String appName = null;
        // The reverse lookup returns the first key with this value, so com.ZenlaVan.ireemo shows
        // "iReemo", not "SPP to HID Dongle".
        for (Map.Entry<String, String> entry : devicePackages.entrySet()) {
            if (entry.getValue().equals(packageName)) {
                appName = entry.getKey();
                break;
            }
        }

        if ((appName == null) || (appName.length() == 0)) {
            //do nothing.
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(BTSrvConnection.this);
        dialog.setTitle("App : " + appName + " doesn't exist !!");
        dialog.setMessage("Download from Google Play ?");
        dialog.setPositiveButton("Download", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // The market: scheme opens the package's listing in whatever store app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                // A Service context has no task of its own, so startActivity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });

        AlertDialog dlgStartApp = dialog.create();
        // A service has no activity window to attach a dialog to, so it is shown as an overlay:
        // TYPE_APPLICATION_OVERLAY from API 26 on, TYPE_SYSTEM_ALERT before. Both window types
        // need the draw-over-other-apps permission.
        dlgStartApp.getWindow().setType(Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlgStartApp.show();
    }

    /**
     * Offers to launch packageName. It labels the dialog with the first prefix mapped to that
     * package and, like promptDownload, shows nothing for an unknown package.
     */
    public void promptStart(final String packageName) {
        String appName = null;
        for (Map.Entry<String, String> entry : devicePackages.entrySet()) {
            if (entry.getValue().equals(packageName)) {
                appName = entry.getKey();
                break;
            }
        }

        if ((appName == null) || (appName.length() == 0)) {
            //do nothing.
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(BTSrvConnection.this);
        dialog.setTitle("Start " + appName);
        dialog.setMessage("Do you want to start App: " + appName + " ?");
        dialog.setPositiveButton("Start", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // This is null when the package has no launcher activity; the dialog then closes
                // without starting anything.
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });

        AlertDialog dlgStartApp = dialog.create();
        dlgStartApp.getWindow().setType(Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlgStartApp.show();
    }


    /**
     * Installed means PackageManager finds the package; NameNotFoundException means it is absent.
     * GET_ACTIVITIES only adds activity data to a result that is thrown away.
     */
    boolean isInstalled(String packageName) {
        PackageManager pm = getPackageManager();

        boolean isInstalled = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * True only if a process named exactly packageName has foreground importance. A background or
     * cached process counts as not running, so the launch prompt is still offered; a null process
     * list gives false.
     */
    boolean isRunning(String packageName) {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (null != procInfos) {
            // Enumerating running processes
            for (final ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (procInfo.processName.equals(packageName)) {
                    if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                        return true;
                }
            }
        }

        return false;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("THL S", "onCreate()");

        // The table must be filled before the receiver is registered and the first scan is posted,
        // because both read it.
        devicePackages.clear();
        devicePackages.put("iReemoPad", "com.ZenlaVan.iReemoPad");
        devicePackages.put("iReemo", "com.ZenlaVan.ireemo");
        devicePackages.put("SPP to HID Dongle", "com.ZenlaVan.ireemo");
        devicePackages.put("Lazy@Home", "com.ZenlaVan.HC");

        // Registered here and unregistered in onDestroy. The two must stay paired, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        IntentFilter bondChange = new IntentFilter();
        bondChange.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bondChange.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bondReceiver, bondChange);

        // The first scan runs as soon as the main thread is free; each later run is posted by the
        // task itself.
        handler.post(pollTask);
    }

    @Override
    public void onDestroy() {
        Logger.debug("THL S", "onDestroy()");
        // Pending runs are removed before teardown, so no scan fires on a destroyed service.
        handler.removeCallbacks(pollTask);
        unregisterReceiver(bondReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("THL S", "onStartCommand()");
        super.onStartCommand(intent, flags, startId);
        // 1 is START_STICKY: if the system kills the service it recreates it later with a null
        // intent, as a new instance whose attempts starts again at 0.
        return 1;
    }
}
