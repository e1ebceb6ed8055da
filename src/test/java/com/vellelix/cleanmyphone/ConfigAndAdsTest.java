/*
 * Runs the cloud config fetches and the native ad code against a MockWebServer bound to loopback,
 * and against campaigns offered per unit id through MvNativeHandler. start() and stop() give each
 * test a fresh server and clear the ad state afterwards. The config tests enqueue a JSON answer,
 * call a CloudConfig update with the server URL, and wait for the stored value to change. The ad
 * tests drive NativeAdLoader, AdFactory, AdRequester and AdListAdapter, then check the callbacks,
 * the request query and the views they build.
 */
package com.vellelix.cleanmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mobvista.msdk.base.entity.CampaignUnit;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;
import com.vellelix.cleanmyphone.adapter.AdListAdapter;
import com.vellelix.cleanmyphone.ads.AdConfig;
import com.vellelix.cleanmyphone.ads.AdFactory;
import com.vellelix.cleanmyphone.ads.AdRequester;
import com.vellelix.cleanmyphone.ads2.AdChoicesHelper;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.application.MyApplication;
import com.vellelix.cleanmyphone.utils.CloudConfig;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The config fetch against a server on this machine, and the native ad paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigAndAdsTest {
    /**
     * Created in start() and shut down in stop(), so each test gets its own server.
     */
    private MockWebServer server;

    @Before
    public void start() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system pick a free port, and tests build URLs through server.url.
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
        // Offers live in static state that Robolectric does not reset between tests, so both units
        // used here are cleared.
        MvNativeHandler.offerCampaigns("4734", null);
        MvNativeHandler.offerCampaigns("4736", null);
        // Passes null under the same key that
        // nativeLoadsSendTheDeviceRequestFallBackOnceThenReportTheError sets, so that setting does
        // not reach a later test.
        com.mobvista.msdk.b.b_2.handSetting("YOUR_MOBVISTA_APP_ID", null);
    }

    private static List<Campaign> campaigns(String json) throws Exception {
        // Uses the SDK's own parser, so adapter tests see the same Campaign types a real load
        // would produce.
        return CampaignUnit.parseCampaignUnit(new JSONObject(json)).getAds();
    }

    private void answer(String body) {
        // Each enqueued body answers the next incoming request, in order.
        server.enqueue(new MockResponse().setBody(body));
    }

    /**
     * Traces the stored theme. Before any fetch it is 3, and the first answer (2) is stored
     * whatever it says. After that, only answers with code 200 and type true change it: 200
     * without type, and type with 500, both leave 2.
     */
    @Test
    public void lockUiConfigStoresTheFirstAnswerThenOnlyForcedOnes() throws Exception {
        Context context = Jobs.context();
        assertEquals(3, CloudConfig.pickLockUiTheme(context));
        String url = server.url("/theme").toString();

        answer("{\"code\":200,\"theme\":2,\"charging\":1}");
        CloudConfig.updateLockUiConfig(context, url);
        // The fetch stores the theme, sends the broadcast and then marks the first answer taken.
        Jobs.waitUntil(() -> PreferenceUtils.getBooleanOrFalse(context, "lock_ui_config_init"), 5000);
        assertEquals(2, CloudConfig.pickLockUiTheme(context));
        Jobs.idle(100);
        // Searches every broadcast the application sent for the lock UI action.
        assertTrue(shadowOf((android.app.Application) context).getBroadcastIntents().stream()
                .anyMatch(i -> CloudConfig.LOCK_UI_ACTION.equals(i.getAction())));

        answer("{\"code\":200,\"theme\":3}");
        CloudConfig.updateLockUiConfig(context, url);
        // takeRequest returns recorded requests in order and waits for one to arrive. The first
        // fetch's request is still queued, so two takes are needed to reach the second.
        server.takeRequest();
        server.takeRequest();
        // Gives the client time to handle the answer before checking that theme 3 was not stored.
        Thread.sleep(300);
        assertEquals(2, CloudConfig.pickLockUiTheme(context));

        answer("{\"code\":500,\"type\":true,\"theme\":3}");
        CloudConfig.updateLockUiConfig(context, url);
        // One take suffices now, since both earlier requests were consumed.
        server.takeRequest();
        Thread.sleep(300);
        assertEquals(2, CloudConfig.pickLockUiTheme(context));

        answer("{\"code\":200,\"type\":true,\"theme\":3}");
        CloudConfig.updateLockUiConfig(context, url);
        // Code 200 with type true is the forced case, so 3 replaces 2.
        Jobs.waitUntil(() -> CloudConfig.pickLockUiTheme(context) == 3, 5000);
    }

    @Test
    public void appWallFollowsTheAnswerAndNothingIsFetchedOffline() throws Exception {
        Context context = Jobs.context();
        assertTrue(CloudConfig.isAppWallEnabled(context));
        // A null active network means offline. After 500 ms, the server must have seen no request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CloudConfig.updateAppWallConfig(context, server.url("/wall").toString());
        Thread.sleep(500);
        assertEquals(0, server.getRequestCount());

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Answering with state 0 switches the app wall off.
        answer("{\"code\":200,\"state\":0}");
        CloudConfig.updateAppWallConfig(context, server.url("/wall").toString());
        Jobs.waitUntil(() -> !CloudConfig.isAppWallEnabled(context), 5000);
    }

    @Test
    public void adRequesterReturnsTheBodyAndSendsTheHeaders() throws Exception {
        answer("{\"ads\":[]}");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Unit", "4734");
        // The header map goes out with the request and is checked on the recorded request below.
        String body = new AdRequester(Jobs.context()).requestBody(server.url("/ads").toString(), headers);
        assertEquals("{\"ads\":[]}", body);
        RecordedRequest request = server.takeRequest();
        assertEquals("4734", request.getHeader("X-Unit"));
        server.shutdown();
        // After shutdown the same URL cannot connect, and the overload without headers returns
        // null instead of throwing.
        assertNull(new AdRequester(Jobs.context()).requestBody(server.url("/ads").toString()));
    }

    @Test
    public void nativeLoadsSendTheDeviceRequestFallBackOnceThenReportTheError() throws Exception {
        final List<String> events = new ArrayList<>();
        NativeAdLoader.NativeLoadListener listener = new NativeAdLoader.NativeLoadListener() {
            public void onLoaded(List<Campaign> campaigns, int templateType) { events.add("loaded " + campaigns.size()); }
            public void onError(String error) { events.add("error " + error); }
            public void onClick(Campaign campaign) { events.add("click"); }
        };
        // Operator 20801 is expected to split into mcc 208 and mnc 01 in the query below.
        shadowOf((android.telephony.TelephonyManager) Jobs.context().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperator("20801");
        new NativeAdLoader(Jobs.context()).loadNative("4729", listener);
        // The listener must be called before loadNative returns, because events is read straight
        // after. No campaigns were offered, so the error text is no ad.
        assertEquals("[error no ad]", events.toString());
        String query = MvNativeHandler.lastRequest();
        assertTrue(query, query.startsWith("platform=1&os_version="));
        assertTrue(query, query.contains("package_name=com.vellelix.cleanmyphone"));
        assertTrue(query, query.contains("app_version_name=1.0.1&app_version_code=1000001"));
        assertTrue(query, query.contains("mnc=01&mcc=208"));
        assertTrue(query, query.contains("sdk_version=MAL_7.6.50"));
        // Without a setting that allows it, the query carries no dvi parameter.
        assertFalse(query, query.contains("dvi="));

        // The fallback unit of 4732 is 4734: its campaigns reach the listener, and a setting that
        // allows the Android id adds it to the request.
        com.mobvista.msdk.b.b_2.handSetting("YOUR_MOBVISTA_APP_ID", new com.mobvista.msdk.b.a_2(0, 1, 0));
        // Two campaigns offered on the fallback unit are expected to arrive as loaded 2.
        MvNativeHandler.offerCampaigns("4734", "{\"ads\":[{\"title\":\"A\",\"type\":1},{\"title\":\"B\",\"type\":3}]}");
        events.clear();
        new NativeAdLoader(Jobs.context()).loadNative("4732", 2, listener);
        assertEquals("[loaded 2]", events.toString());
        // Takes the dvi value out of the query, URL-decodes it, then Base64-decodes it before
        // searching it.
        String dvi = MvNativeHandler.lastRequest().replaceAll(".*dvi=([^&]*).*", "$1");
        assertTrue(new String(android.util.Base64.decode(java.net.URLDecoder.decode(dvi, "UTF-8"), 0)).contains("android_id"));

        // An answer without ads is a failure.
        MvNativeHandler.offerCampaigns("4734", "{\"ads\":[]}");
        events.clear();
        // An empty ad list reports an error with an empty message, which prints as error followed
        // by a space.
        new NativeAdLoader(Jobs.context()).loadNative("4734", false, 1, listener, null);
        assertEquals("[error ]", events.toString());
        // Offers one campaign again for the AdFactory load below.
        MvNativeHandler.offerCampaigns("4734", "{\"ads\":[{\"title\":\"A\",\"type\":1}]}");

        final List<String> factoryEvents = new ArrayList<>();
        new AdFactory(Jobs.context()).loadNative("4734", 1, new AdFactory.NativeLoadListener() {
            public void onExpressAdLoaded(com.google.android.gms.ads.NativeExpressAdView adView) { }
            // The first campaign's app name must be A, the title in the offer.
            public void onAdsLoaded(List<Campaign> list, int t) { factoryEvents.add("loaded " + list.get(0).getAppName()); }
            public void onAdClicked(Campaign campaign) { }
            public void onAdLoadError(String message) { factoryEvents.add("error"); }
            public void onAdLoaded() { }
        });
        assertEquals("[loaded A]", factoryEvents.toString());
    }

    @Test
    public void adListShowsTheAdsThenTheSavingAndRateCardsAndChoicesForFacebookAds() throws Exception {
        // Two campaigns give four rows: the ads followed by the saving card and the rate card.
        // Every row must build a view.
        List<Campaign> ads = campaigns("{\"ads\":[{\"title\":\"A\",\"desc\":\"a\",\"ctatext\":\"Go\",\"type\":1},{\"title\":\"B\",\"type\":3}]}");
        AdListAdapter adapter = new AdListAdapter(Jobs.context(), ads, new NativeAdLoader(Jobs.context()));
        assertEquals(4, adapter.getCount());
        ListView parent = new ListView(Jobs.context());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertNotNull(adapter.getView(i, null, parent));
        }
        RelativeLayout choices = new RelativeLayout(Jobs.context());
        // The type 3 campaign carries a Facebook NativeAd, so the choices container gets one
        // child. The type 1 campaign carries no native ad.
        AdChoicesHelper.showAdChoices(Jobs.context(), choices, (com.facebook.ads.NativeAd) ads.get(1).getNativead());
        assertEquals(1, choices.getChildCount());
        assertNull(ads.get(0).getNativead());
    }

    @Test
    public void theFlashlightsExitDialogCarriesAnAdWhenOneCame() throws Exception {
        // Registers a camera so FlashLightActivity can finish setup in the test environment.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        MvNativeHandler.offerCampaigns("4736", "{\"ads\":[{\"title\":\"Puzzle\",\"desc\":\"Play now\",\"ctatext\":\"Get\",\"type\":1}]}");
        com.vellelix.cleanmyphone.activity.FlashLightActivity light =
                org.robolectric.Robolectric.buildActivity(com.vellelix.cleanmyphone.activity.FlashLightActivity.class).setup().get();
        // Pressing back must show an AdDialog filled from the campaign offered for unit 4736.
        light.onBackPressed();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.vellelix.cleanmyphone.dialog.AdDialog);
        assertEquals("Puzzle", ((android.widget.TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void adConfigComesFromTheStoreOrTheBundledAsset() {
        // Jobs.context() is the MyApplication instance here, so the cast holds.
        MyApplication app = (MyApplication) Jobs.context();
        AdConfig config = app.getAdConfig();
        assertNotNull(config);
        // Repeated calls return the same instance.
        assertTrue(config == app.getAdConfig());
        // Even with a stored answer carrying code 500, load must still return a config.
        PreferenceUtils.putString(app, "ad_config_json", "{\"code\":500}");
        assertNotNull(AdConfig.load(app));
    }

    @Test
    public void campaignResponsesReachExactlyOneCallback() throws Exception {
        final List<String> calls = new ArrayList<>();
        com.mobvista.msdk.mvnative.request.CampaignRequestListener listener = new com.mobvista.msdk.mvnative.request.CampaignRequestListener() {
            public void onCampaignLoaded(CampaignUnit unit) { calls.add("ads " + unit.getAds().size()); }
            public void onFramesLoaded(List<com.mobvista.msdk.out.Frame> list) { calls.add("frames " + list.size()); }
            public void onLoadFailed(int code, String message) { calls.add("failed " + code + " " + message); }
        };
        // Under type 0 the next four inputs are expected to give ads 1, then failed 1 with an
        // empty message, then failed 0 off, then failed -1 network error.
        listener.setType(0);
        listener.a(new JSONObject("{\"status\":1,\"data\":{\"ads\":[{\"title\":\"A\"}]}}"));
        listener.a(new JSONObject("{\"status\":1,\"data\":{\"ads\":[]}}"));
        listener.a(new JSONObject("{\"status\":0,\"msg\":\"off\"}"));
        listener.a(-1);
        listener.setType(1);
        // Under type 1 a single frame is expected to give frames 1.
        listener.a(new JSONObject("{\"status\":1,\"data\":{\"frames\":[{\"ads\":[{\"title\":\"A\"}]}]}}"));
        listener.setType(2);
        // The expected list ends at frames 1, so a status of 1 without data under type 2 adds no
        // entry.
        listener.a(new JSONObject("{\"status\":1}"));
        assertEquals("[ads 1, failed 1 , failed 0 off, failed -1 network error, frames 1]", calls.toString());
    }
}
