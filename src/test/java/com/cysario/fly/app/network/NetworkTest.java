/*
 * Checks both HTTP clients against the in-process stub server. Each test makes two tracking calls,
 * then reads the requests the stub recorded in FoundationApi.cpaRecords. It checks the default
 * form fields and the OAuth authorization header on the first call, and that both calls carried
 * the same visitor value, which is how the cookie set by the first response shows up on the
 * second.
 */
package com.cysario.fly.app.network;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.NetUtility;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import retrofit2.Response;
import stubserver.FoundationApi;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Both clients of the app's server: Retrofit (RetrofitFactory) and the older NetRequest/NetUtility. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Before
    public void setUp() throws Exception {
        // The records are cleared after the server is up, so indexes 0 and 1 always hold this
        // test's two calls.
        StubServer.start();
        FoundationApi.reset();
    }

    /** A form call gets the default fields and the OAuth header; the cookie the server set comes back on the next call. */
    @Test
    public void retrofitSendsDefaultFieldsTokenAndKeepsTheCookie() {
        // Two calls are needed: the cookie from the first response can only show up on the second
        // request.
        for (String key : new String[]{"first", "second"}) {
            Response<WebApiCmdResponse<String>> r = ServiceRegistry.getInstance().welcomeService
                    .sendCpaTracking(key, "mail", "https://example.org/").blockingGet();
            // Both levels have to pass: HTTP success from Retrofit, and the response body's own OK
            // flag.
            assertTrue(r.isSuccessful() && r.body().isResponseOK());
        }
        Map<String, String> first = FoundationApi.cpaRecords.get(0), second = FoundationApi.cpaRecords.get(1);
        assertEquals("YOUR_USER_ID", first.get("userId"));
        assertEquals("7.0.0", first.get("appVersion"));
        assertEquals("OAuth " + Config.getOauthToken(), first.get("authorization"));
        assertEquals("second", second.get("cpaKey"));
        assertEquals(first.get("visitor"), second.get("visitor"));
    }

    /** NetUtility posts the builder's params as JSON with the same defaults and header, and keeps the cookie too. */
    @Test
    public void netUtilityPostsJsonWithDefaultsAndKeepsTheCookie() {
        for (String key : new String[]{"first", "second"}) {
            NetRequest request = new NetRequest.NetRequestBuilder()
                    .setPath("/api/PponDealService/CpaTracking").putParam("cpaKey", key).build();
            // The anonymous subclass lets TypeToken capture String as the type the response body
            // is parsed into.
            TypedResponseHandler<String> handler = new TypedResponseHandler<>(new TypeToken<String>() {
            });
            // execute returns the HTTP status boxed, so it is compared against a boxed 200.
            assertEquals(Integer.valueOf(200), NetUtility.execute(request, handler));
            assertTrue(handler.isSuccess());
        }
        Map<String, String> first = FoundationApi.cpaRecords.get(0), second = FoundationApi.cpaRecords.get(1);
        assertEquals("YOUR_USER_ID", first.get("userId"));
        assertEquals("7.0.0", first.get("appVersion"));
        assertEquals("OAuth " + Config.getOauthToken(), first.get("authorization"));
        assertEquals(first.get("visitor"), second.get("visitor"));
    }
}
