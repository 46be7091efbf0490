/*
 * Watches for Bluetooth beacons and reacts when the device comes within range of one. It is
 * started with an array of UUID strings under EXTRA_UUIDS, builds a BeaconManager for those UUIDs
 * and registers itself as its listener. Each time the device enters a beacon's range, it asks
 * PokeballApi for events tied to that beacon's uuid, major and minor values. If the reply carries
 * a PokeballList, the list goes to PokeballUtility to be run. Each qualifying start replaces the
 * manager and the API client, and onDestroy stops, releases and cancels them.
 */
package com.cysario.fly.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ZenlaVan.a.a.a.a_2;
import com.cysario.fly.app.utility.BeaconHelper;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.beacon.model.BeaconEventDTO;
import com.cysario.fly.beacon.model.BeaconManager;
import com.cysario.fly.beacon.model.BeaconMonitor;
import com.cysario.fly.beacon.model.PokeballApi;
import com.cysario.fly.beacon.model.PokeballApiImpl;
import com.cysario.fly.common.model.ResponseInfo;
import com.cysario.fly.pokeball.PokeballUtility;

import java.util.Arrays;
import java.util.List;

/**
 * 專門用以監聽Beacon感應的Service
 * <p/>
 * 填入Beacon UUID字串，即可啟動監聽
 */
public class BeaconService extends Service implements BeaconMonitor.BeaconListener {

    /**
     * Intent extra key for a String[] of beacon UUIDs. If a start carries no such array, the
     * service stops itself.
     */
    public static final String EXTRA_UUIDS = "EXTRA_UUIDS";

    /**
     * Both fields are created together in onStartCommand, and only when beacons are enabled. Until
     * that happens they stay null.
     */
    private BeaconManager beaconManager;
    private PokeballApi pokeballApi;

    // 監測器的監聽者 - 進入Beacon範圍時呼叫
    @Override
    public void onBeaconEnter(a_2 beacon) {
        if (beacon == null) {
            return;
        }

        final String uuid = beacon.c;
        final int major = beacon.d;
        final int minor = beacon.e;

        log("已進入 Beacon(" + uuid.substring(0,5) + ", " + major + ", " + minor + ") 範圍");

        // One callback handles each request. A reply with data but a null PokeballList is only
        // logged. A reply with a list runs it against this service. A reply with null data is also
        // only logged.
        PokeballApi.PokeballCallback callback = new PokeballApi.PokeballCallback() {
            @Override
            public void onSuccess(int i, BeaconEventDTO beaconEventDTO, String s, ResponseInfo rspTitle) {
                if (beaconEventDTO != null && beaconEventDTO.PokeballList == null) {
                    log(StringUtils.withNetworkCode("呼叫api成功, 得到 PokeballList == null", null, i));
                } else if (beaconEventDTO != null) {
                    log("呼叫api成功, 得到" + beaconEventDTO.PokeballList.size() + "顆球");
                    PokeballUtility.executeActionPacakageList(BeaconService.this, beaconEventDTO.PokeballList);
                } else {
                    log(StringUtils.withNetworkCode("呼叫api成功, 得到 data == null", null, i));
                }
            }

            @Override
            public void onFailure(int i, int errorCode, Void aVoid, String s) {
                log(StringUtils.withNetworkCode("呼叫api失敗", i, errorCode));
            }
        };
        // Nothing here waits on the reply. The client is cancelled only in onDestroy.
        pokeballApi.fetchBeaconEvent(uuid, major, minor, callback);

        logBeaconList();
    }

    @Override
    public void onBeaconExit(a_2 beacon) {
        log("已離開 Beacon(" + beacon.c.substring(0, 5) + ", " + beacon.d + ", " + beacon.e + ") 範圍");
        logBeaconList();
    }

    /**
     * Builds one "[major, minor]" line for each beacon the manager currently reports. For example,
     * beacons (1, 2) and (1, 3) give "[1, 2]\n[1, 3]\n", and an empty list gives "".
     */
    private void logBeaconList() {
        String text = "";
        List<a_2> beacons = beaconManager.getBeacons();
        for (a_2 beacon : beacons) {
            text += "[" + beacon.d + ", " + beacon.e + "]\n";
        }
        log(text);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When beacons are disabled, nothing is created or stopped, but the same restart mode is
        // still returned.
        if (BeaconHelper.isBeaconEnabled()) {
            // Stops the old manager before replacing it, so a repeated start does not leave an
            // earlier monitor running alongside the new one.
            if (beaconManager != null) {
                beaconManager.stopMonitoring();
            }
            beaconManager = new BeaconManager();
            beaconManager.setListener(this);
            pokeballApi = new PokeballApiImpl();

            // 取UUID
            List<String> uuidList = null;
            // Only a non-null UUID array produces a list. A null intent or a missing extra leaves
            // uuidList null, which leads to stopSelf below.
            if (intent != null && intent.getStringArrayExtra(EXTRA_UUIDS) != null) {
                String[] uuidArray = intent.getStringArrayExtra(EXTRA_UUIDS);
                if (uuidArray != null) {
                    uuidList = Arrays.asList(uuidArray);
                }
            }
            // 有UUIDList，開啟服務；沒有UUID，關閉服務
            if (uuidList != null) {
                log("BeaconService 啟動");
                beaconManager.startMonitoring(this, uuidList);
            } else {
                log("BeaconService 沒有UUID即將關閉");
                this.stopSelf();
            }
        }
        // START_REDELIVER_INTENT asks the system to restart a killed service with its last intent,
        // so the UUID list is delivered again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        log("BeaconService 死掉了");
        // Null checks are needed because the service can be destroyed without a start that ever
        // created these objects.
        if (beaconManager != null) {
            beaconManager.stopMonitoring();
            beaconManager.release();
            beaconManager = null;
        }
        if (pokeballApi != null) {
            pokeballApi.cancel();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void log(String log) {
    }
}
