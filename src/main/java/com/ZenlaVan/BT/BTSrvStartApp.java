/*
 * Watches Bluetooth bonding and, for a device whose name starts with a known prefix, prompts the
 * user to fetch or start that device's companion app. onCreate loads the prefix table, registers a
 * bond-state receiver and posts a self-repeating poll onto a main-thread handler. The poll and the
 * receiver share the table and resolve a name by the first matching prefix. The receiver alone
 * shows the prompts, as overlay dialogs built by promptDownload or promptStart. The poll stops the
 * service on its twentieth run, and onDestroy removes the poll and unregisters the receiver.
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

public class BTSrvStartApp extends Service
{
    /**
     * A name matches the first key it starts with, in insertion order. "iReemoPad" therefore has
     * to sit ahead of "iReemo": a device called "iReemoPad X" then resolves to
     * com.ZenlaVan.iReemoPad instead of com.ZenlaVan.ireemo.
     */
    Map< String, String > devicePackages = new LinkedHashMap<String, String>();

    /**
     * Runs of pollTask so far. It is confined to the main thread, where the handler and the
     * receiver both run, so plain fields are enough.
     */
    int attempts = 0;
    /**
     * While true, each run posts the next one.
     */
    boolean polling = true;

    BluetoothAdapter bluetoothAdapter = BluetoothAdapter
            .getDefaultAdapter();

    /**
     * The no-argument constructor binds to the creating thread's Looper, which for a service is
     * the main thread.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            super.handleMessage( msg );
        }
    };

    Runnable pollTask = new Runnable()
    {
        @Override
        public void run()
        {
            // The value logged is the count before increment, so runs log 0, 1, 2 and so on.
            Logger.debug( "THL S", "" + ( attempts++ ) );

            // The check comes after the increment, so the run that logs 19 stops the service and
            // posts nothing further. Runs 1 to 19 scan, about 57 seconds in all at 3 seconds
            // apart.
            if ( 20 <= attempts )
            {
                stopSelf();
                return;
            }

            // When the adapter is off, no scan happens, but the repost below still runs and the
            // attempts keep counting toward the limit.
            if ( bluetoothAdapter.isEnabled() == true )
            {
                // get paired devices
                Set< BluetoothDevice > aryPairedDevices = bluetoothAdapter.getBondedDevices();

                // It stays "" when nothing matches; the length tests below use that as the
                // no-match signal.
                String pkgName = "";
                // Iterator to access aryPairedDevices
                Iterator<BluetoothDevice> itr = aryPairedDevices.iterator();

                while ( itr.hasNext() )
                {
                    // device objects

                    BluetoothDevice dev = itr.next();

                    String name = dev.getName();

                    // Unnamed devices are skipped, because a null name would fail startsWith and
                    // an empty name matches no prefix.
                    if ( ( name != null ) && ( name.length() > 0 ) )
                    {
                        for ( Map.Entry<String, String> entry : devicePackages.entrySet() )
                        {
                            if ( name.startsWith( entry.getKey() ) )
                            {
                                pkgName = entry.getValue();
                                break;
                            }
                        }

                        // A match ends the outer loop as well, so only the first matching paired
                        // device in the set's iteration order is used.
                        if ( pkgName.length() > 0 )
                        {
                            break;
                        }
                    }

                }


                if ( pkgName.length() > 0 )
                {
                    isInstalled( pkgName );
                    isRunning( pkgName );
                }


            }

            if ( true == polling )
            {
                // The repost comes after the scan, so the 3-second gap is measured from the end of
                // this run.
                handler.postDelayed( pollTask, 3000 );
            }
        }
    };



    private final BTSrvStartAppStub binder = new BTSrvStartAppStub()
    {

    };

    /**
     * Turns a completed bonding into a prompt: the store page when the mapped package is missing,
     * a launch when it is installed but not in the foreground, otherwise just a log line.
     */
    class BondStateReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();
            String pkgName = "";
            // The filter also admits ACL-connected broadcasts, but only bond-state changes pass
            // this test; others return without effect.
            if ( BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals( action ) )
            {
                BluetoothDevice btDevice = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
                if ( btDevice == null )
                    return;

                String name = btDevice.getName();

                if ( ( name != null ) && ( name.length() > 0 ) )
                {

                    if ( BluetoothDevice.BOND_NONE == btDevice.getBondState() )
                    {//沒有配對
                        Logger.debug(  "DEBUG", "dev("+name+") none" );
                    }
                    else if ( BluetoothDevice.BOND_BONDING == btDevice.getBondState() )
                    {//正在配對中
                        Logger.debug(  "DEBUG", "dev("+name+") bonding" );
                    }
                    else if ( BluetoothDevice.BOND_BONDED == btDevice.getBondState() )
                    {//已配對
                        Logger.debug(  "DEBUG", "dev("+name+") bonded" );

                        // Only the bonded state looks up a package. The none and bonding states
                        // just log, so pkgName stays "" and no prompt follows.
                        for ( Map.Entry<String, String> entry : devicePackages.entrySet() )
                        {
                            if ( name.startsWith( entry.getKey() ) )
                            {
                                pkgName = entry.getValue();
                                break;
                            }
                        }
                    }
                }

                if ( pkgName.length() > 0)
                {
                    // A missing package is checked first, since an uninstalled app can neither run
                    // nor be launched.
                    if ( isInstalled( pkgName ) == false)
                    {
                        Logger.debug(  "DEBUG", "Download App("+pkgName+")");
                        promptDownload( pkgName );
                    }
                    else if ( isRunning( pkgName ) == false)
                    {
                        Logger.debug(  "DEBUG", "Start App("+pkgName+")" );
                        promptStart( pkgName );
                    }
                    else
                    {
                        Logger.debug(  "DEBUG", "App("+pkgName+") is running." );
                    }
                }
            }
        }
    }

    BondStateReceiver bondReceiver = new BondStateReceiver();

    /**
     * Builds and shows a download prompt for packageName. A package that no prefix maps to returns
     * before any dialog is created.
     */
    public void promptDownload( final String packageName )
    {
        String appName = null;
        // Takes the first key holding this package. For com.ZenlaVan.ireemo that is "iReemo", since
        // it was inserted before "SPP to HID Dongle".
        for ( Map.Entry<String,String> entry : devicePackages.entrySet() )
        {
            if ( entry.getValue().equals( packageName ) )
            {
                appName = entry.getKey();
                break;
            }
        }

        if ( ( appName == null ) || ( appName.length() == 0 ) )
        {
            //do nothing.
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder( BTSrvStartApp.this );
        dialog.setTitle( "App : " +  appName + " doesn't exist !!" );
        dialog.setMessage( "Download from Google Play ?" );
        dialog.setPositiveButton( "Download", new android.content.DialogInterface.OnClickListener ()
        {
            @Override
            public void onClick( DialogInterface dialog, int arg1 )
            {
                // Any app registered for the market: scheme, typically the store, opens the
                // listing for this package id.
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + packageName ) );
                // The context is a Service, not an Activity, and starting an activity from it
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                startActivity( intent );

                dialog.dismiss();
            }
        } );
        dialog.setNegativeButton( "Cancel", new android.content.DialogInterface.OnClickListener ()
        {
            @Override
            public void onClick( DialogInterface dialog, int arg1 )
            {
                dialog.dismiss();
            }
        } );

        AlertDialog dlgStartApp = dialog.create();
        // Without an activity window the dialog must be an overlay window. API 26 and above accept
        // only TYPE_APPLICATION_OVERLAY for that, older releases use TYPE_SYSTEM_ALERT, and both
        // need the draw-over-other-apps permission.
        dlgStartApp.getWindow().setType(Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlgStartApp.show();
    }

    /**
     * Shows a launch prompt titled with the first prefix mapped to packageName; an unmapped
     * package returns without a dialog.
     */
    public void promptStart( final String packageName )
    {
        String appName = null;
        for ( Map.Entry<String,String> entry : devicePackages.entrySet() )
        {
            if ( entry.getValue().equals( packageName ) )
            {
                appName = entry.getKey();
                break;
            }
        }

        if ( ( appName == null ) || ( appName.length() == 0 ) )
        {
            //do nothing.
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder( BTSrvStartApp.this );
        dialog.setTitle( "Start " + appName );
        dialog.setMessage( "Do you want to start App: "+ appName+" ?" );
        dialog.setPositiveButton( "Start", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int arg1 )
            {
                // A package without a launcher activity yields null here; the click then only
                // closes the dialog.
                Intent intent = getPackageManager().getLaunchIntentForPackage( packageName );
                if ( intent != null )
                {
                    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    startActivity( intent );
                }

                dialog.dismiss();
            }
        } );
        dialog.setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int arg1 )
            {
                dialog.dismiss();
            }
        } );

        AlertDialog dlgStartApp = dialog.create();
        dlgStartApp.getWindow().setType(Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlgStartApp.show();
    }


    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which this turns into
     * false. The returned info, with activities included, is not used.
     */
    boolean isInstalled( String packageName )
    {
        PackageManager pm = getPackageManager();

        boolean isInstalled = false;
        try
        {
            pm.getPackageInfo( packageName, PackageManager.GET_ACTIVITIES );
            isInstalled = true;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * A match needs a process whose name equals packageName exactly and whose importance is
     * foreground. Any other importance, or a null list, returns false, and the caller then offers
     * promptStart.
     */
    boolean isRunning(String packageName)
    {
        final ActivityManager activityManager = (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE );

        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if ( null != procInfos )
        {
            // Enumerating running processes
            for ( final ActivityManager.RunningAppProcessInfo procInfo : procInfos )
            {
                if ( procInfo.processName.equals( packageName ) )
                {
                    if ( procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND )
                        return true;
                }
            }
        }

        return false;
    }

    @Override
    public IBinder onBind( Intent arg0 )
    {
        // This binder carries only the interface descriptor and exposes no calls of its own.
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.debug( "THL S", "onCreate()" );

        // Two prefixes both map to com.ZenlaVan.ireemo.
        devicePackages.clear();
        devicePackages.put( "iReemoPad", "com.ZenlaVan.iReemoPad" );
        devicePackages.put( "iReemo", "com.ZenlaVan.ireemo" );
        devicePackages.put( "SPP to HID Dongle", "com.ZenlaVan.ireemo" );
        devicePackages.put( "Lazy@Home", "com.ZenlaVan.HC" );

        IntentFilter bondChange = new IntentFilter();
        bondChange.addAction( BluetoothDevice.ACTION_ACL_CONNECTED );
        bondChange.addAction( BluetoothDevice.ACTION_BOND_STATE_CHANGED );
        // The registration is undone in onDestroy. Removing one side would break the other, since
        // unregistering an unregistered receiver throws IllegalArgumentException.
        registerReceiver( bondReceiver, bondChange );

        // Posts the first run immediately; later runs are posted by the task itself.
        handler.post( pollTask );
    }

    @Override
    public void onDestroy()
    {
        Logger.debug( "THL S", "onDestroy()" );
        // Pending polls are cancelled first, so none fires after the service is torn down.
        handler.removeCallbacks( pollTask );
        unregisterReceiver( bondReceiver );
        super.onDestroy();
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        Logger.debug( "THL S", "onStartCommand()" );
        super.onStartCommand( intent, flags, startId );
        // 1 is START_STICKY: a service killed by the system is later recreated with a null intent,
        // as a new instance with attempts reset to 0.
        return 1;
    }
}
