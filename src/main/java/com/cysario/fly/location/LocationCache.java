/*
 * Keeps the city list and the currently chosen township list in static fields that LocationLookup
 * reads and writes. At startup, loadLocationData fills the cities from a saved JSON file. If no
 * such file exists, it uses a bundled asset and then saves that data and its version, so the next
 * start uses the file. checkVersion compares the saved version with one the caller supplies; on a
 * mismatch it fetches a fresh list, saves it with its version and replaces the in-memory cities.
 * The file name and preference key are shared across these methods and must match.
 */
package com.cysario.fly.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import androidx.preference.PreferenceManager;

import com.cysario.fly.app.FileStorage;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.VersionedResponseHandler;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.common.model.ResponseInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Response;

public class LocationCache {

    /**
     * Eagerly created single instance; only refreshCities needs an object, and it is reached
     * through the private getInstance.
     */
    static LocationCache instance = new LocationCache();
    /**
     * Null until loadLocationData or a refresh sets it through LocationLookup.setCities; lookups
     * iterate it directly, so loading must happen first.
     */
    static public List<CityDTO> cities;
    /**
     * Townships of the city last chosen through LocationLookup.loadTownshipsForCity; null until
     * then.
     */
    static public List<TownshipDTO> townships;

    private LocationCache() {

    }

    private static LocationCache getInstance() {
        return instance;
    }

    /**
     * Reads the bundled asset line by line and joins the lines with the line breaks dropped. On an
     * IO error the text read so far is returned, which may be empty.
     */
    public static String readLocationAsset() {
        Context context = FlyApp.getInstance();
        AssetManager assetManager = context.getAssets();

        BufferedReader reader = null;
        InputStream is = null;
        InputStreamReader isr = null;
        final StringBuilder builder = new StringBuilder();
        try {
            is = assetManager.open("Location.txt");
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            LogUtils.logException(e);
        }

        // Each stream is closed separately and any failure is only logged, so one failed close
        // does not skip the others.
        if (reader != null) {
            try {
                reader.close();
            } catch(Exception e) {
                LogUtils.logException(e);
            }
        }
        if (isr != null) {
            try {
                isr.close();
            } catch(Exception e) {
                LogUtils.logException(e);
            }
        }
        if (is != null) {
            try {
                is.close();
            } catch(Exception e) {
                LogUtils.logException(e);
            }
        }

        return builder.toString();
    }

    // Uses the stored data if present, else the bundled asset
    public static void loadLocationData() {
        // The saved copy is the JSON of a List<CityDTO>, written either by this method or by
        // refreshCities under the same file name.
        String strOxo = FileStorage.readFile("LocationData");
        if (!FlyTextUtils.isNullOrEmpty(strOxo)) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // CityDTO objects rather than maps.
            Type type = new TypeToken<List<CityDTO>>() {
            }.getType();
            List<CityDTO> citiesDTO = SystemUtility.getGson().fromJson(strOxo, type);
            LocationLookup.setCities(citiesDTO);
        } else {
            TypeToken<List<CityDTO>> typeToken = new TypeToken<List<CityDTO>>() {
            };
            // The asset text goes through the versioned handler, which supplies both the city data
            // and a data version; that version is saved below for checkVersion.
            VersionedResponseHandler<List<CityDTO>> handler = new VersionedResponseHandler<>(typeToken);
            String readCities = readLocationAsset();
            handler.onResponse(readCities);
            List<CityDTO> citiesDTO = (List<CityDTO>)handler.getData();
            LocationLookup.setCities(citiesDTO);
            // Writing the parsed list makes later starts take the file branch above.
            FileStorage.writeFile("LocationData", SystemUtility.getGson().toJson(citiesDTO));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
            SharedPreferences.Editor editor = prefs.edit();
            // The version is stored as JSON text, and checkVersion reads it back as a
            // ResponseInfo.
            editor.putString("LocationVersion", SystemUtility.getGson().toJson(handler.getDataVersion()));
            editor.apply();
        }

    }

    // Refreshes from the server when the stored version differs from the given one
    public static void checkVersion(String version) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
        // With the empty default, Gson returns null, so when no version has been saved no refresh
        // happens.
        String serializedResponse = prefs.getString("LocationVersion", "");
        try {
            Gson gson = SystemUtility.getGson();
            ResponseInfo responseInfo = gson.fromJson(serializedResponse, ResponseInfo.class);
            // Example: a saved version "3" and an argument "4" differ, so a refresh starts; equal
            // strings leave the cache as it is.
            if (responseInfo != null && !(responseInfo.getVersion().equals(version))) {
                refreshFromServer();
            }
        }
        catch (JsonSyntaxException e) {
            // Malformed saved JSON is only logged, and the cache keeps its current data.
            LogUtils.logException(e);
        };

    }

    private static void refreshFromServer() {
        LocationCache.getInstance().refreshCities();
    }

    public void refreshCities() {
        // The request runs on the IO scheduler and the result is handled on the main thread, so
        // the static cities field is replaced on the main thread.
        ServiceRegistry.getInstance().locationService
                .fetchCityList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<List<CityDTO>>>>() {

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<CityDTO>>> webApiCmdResponse) {
                        // Only an HTTP success whose body the envelope marks as OK and valid gets
                        // saved; any other outcome leaves the file, the version and memory
                        // unchanged.
                        if (webApiCmdResponse.isSuccessful()
                                && webApiCmdResponse.body() != null
                                && webApiCmdResponse.body().isResponseOK()
                                && webApiCmdResponse.body().isDataValid())
                        {
                            List<CityDTO> data = webApiCmdResponse.body().getData();
                            // The file, the version and memory are updated in that order, keeping
                            // the saved version paired with the saved data.
                            FileStorage.writeFile("LocationData", SystemUtility.getGson().toJson(data));
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("LocationVersion", SystemUtility.getGson().toJson(webApiCmdResponse.body().getVersion()));
                            editor.apply();
                            LocationLookup.setCities(webApiCmdResponse.body().getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }
}
