/*
 * Checks the city cache: loading from the bundled asset gives four cities. A version check with
 * "1" leaves that list, while "2" replaces it with the stub server's five cities and writes the
 * LocationData file.
 */
package com.cysario.fly.location;

import com.cysario.fly.app.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cysario.fly.deal.DealTestSupport.settle;
import static com.cysario.fly.deal.DealTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LocationCacheTest {

    /** The cities come from the asset first; a newer data version brings the server's list, an equal one does not. */
    @Test
    public void citiesFromTheAssetThenFromTheServerWhenTheVersionChanges() throws Exception {
        startServer();
        LocationCache.loadLocationData();
        assertEquals(4, LocationLookup.getAllCities().size());

        LocationCache.checkVersion("1");
        // The count still being 4 after settling shows that no server list was applied for this
        // version.
        settle();
        assertEquals(4, LocationLookup.getAllCities().size());

        LocationCache.checkVersion("2");
        settle();
        assertEquals(5, LocationLookup.getAllCities().size());
        // The list fetched for the new version is also stored as a file.
        assertNotNull(FileStorage.readFile("LocationData"));
    }
}
