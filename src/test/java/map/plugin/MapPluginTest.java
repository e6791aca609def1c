/*
 * Checks the two map channels. zn_flu_map/permissions asks for location and storage permissions
 * and replies once the activity's result comes in. zn_flu_map/navi lists the installed map apps
 * and opens a route in one of them. Each test gets a new engine. Permission replies stay open
 * until the test feeds a result through the activity binding, while navigation replies at once and
 * its effect is read from the started VIEW intent.
 */
package map.plugin;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import example.ExampleApp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MapPluginTest {
  /**
   * The order here must match the requested array checked below.
   */
  static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
  /**
   * Baidu receives these coordinates converted, as 39.906349,116.40638 in its expected URI; the
   * other apps receive them unchanged.
   */
  static final Map<String, Object> LAT_LNG = Map.of("latitude", 39.9, "longitude", 116.4);

  ExampleApp engine;

  @Before
  public void start() {
    engine = new ExampleApp();
    engine.start();
  }

  ExampleApp.Reply requestPermission() {
    return engine.call("zn_flu_map/permissions", "requestLocationPermission", null);
  }

  @Test
  public void grantedPermissionsAnswerTrueWithoutARequest() {
    shadowOf(engine.activity.getApplication()).grantPermissions(PERMISSIONS);
    assertEquals(true, requestPermission().value);
    // Nothing is requested when all permissions are already granted, and the reply is set at once.
    assertNull(shadowOf(engine.activity).getLastRequestedPermission());
  }

  @Test
  public void missingPermissionsAreRequestedAndTheLocationResultsDecide() {
    ExampleApp.Reply reply = requestPermission();
    ShadowActivity.PermissionsRequest request = shadowOf(engine.activity).getLastRequestedPermission();
    // The plugin uses request code 1, and the results fed in below must carry it too.
    assertEquals(1, request.requestCode);
    assertArrayEquals(PERMISSIONS, request.requestedPermissions);
    assertFalse(reply.done);
    // Only the first two results, the location ones, decide: with storage denied the reply is
    // still true.
    engine.activityBinding.onRequestPermissionsResult(1, PERMISSIONS, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED});
    assertEquals(true, reply.value);

    reply = requestPermission();
    // With coarse location denied the reply is false, even though the rest are granted, so both
    // location permissions are needed.
    engine.activityBinding.onRequestPermissionsResult(1, PERMISSIONS, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED});
    assertEquals(false, reply.value);
  }

  @Test
  public void naviListNamesTheInstalledMapsInOrder() {
    // With no map app installed, the list is empty, not null.
    assertEquals(List.of(), engine.call("zn_flu_map/navi", "naviList", null).value);
    // Tencent is installed before Gaode, yet the reply lists Gaode first, so the order comes from
    // the plugin, not from installation.
    for (String name : new String[] {"com.tencent.map", "com.autonavi.minimap"}) {
      PackageInfo info = new PackageInfo();
      info.packageName = name;
      shadowOf(engine.activity.getPackageManager()).installPackage(info);
    }
    Map<String, Object> gaode = new HashMap<>(Map.of("identifier", "com.autonavi.minimap", "name", "高德地图"));
    // url is put separately because Map.of rejects null values.
    gaode.put("url", null);
    Map<String, Object> tencent = new HashMap<>(Map.of("identifier", "com.tencent.map", "name", "腾讯地图"));
    tencent.put("url", null);
    assertEquals(List.of(gaode, tencent), engine.call("zn_flu_map/navi", "naviList", null).value);
  }

  String navigateTo(String identifier, Map<String, Object> location) {
    ExampleApp.Reply reply = engine.call("zn_flu_map/navi", "navigateTo", Map.of("identifier", identifier, "location", location));
    // navigateTo replies at once and without an error, even for an unknown app.
    assertTrue(reply.done);
    assertNull(reply.errorCode);
    Intent intent = shadowOf(engine.activity).getNextStartedActivity();
    // No started activity means the plugin opened nothing.
    if (intent == null) {
      return null;
    }
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    // Decoding lets the expected strings show the Chinese names and separators unescaped.
    return Uri.decode(intent.getDataString());
  }

  @Test
  public void navigateToStartsTheMapAppsRoute() {
    assertEquals("baidumap://map/direction?destination=name:天安门|latlng:39.906349,116.40638&coord_type=bd09ll&mode=driving&src=app.weixin",
        navigateTo("com.baidu.BaiduMap", Map.of("address", "天安门", "latLng", LAT_LNG)));
    // Gaode also takes a start point: slat, slon and sname come from startLatLng and startAddress.
    assertEquals("androidamap://route?sourceApplication=appName&slat=31.2&slon=121.5&sname=家&dlat=39.9&dlon=116.4&dname=天安门&dev=0&t=7",
        navigateTo("com.autonavi.minimap", Map.of("address", "天安门", "latLng", LAT_LNG,
            "startLatLng", Map.of("latitude", 31.2, "longitude", 121.5), "startAddress", "家")));
    // Without an address, Tencent's destination name defaults to 目的地, and the from fields are left
    // empty.
    assertEquals("qqmap://map/routeplan?type=drive&from=&fromcoord=&to=目的地&tocoord=39.9,116.4&policy=0&referer=appName",
        navigateTo("com.tencent.map", Map.of("latLng", LAT_LNG)));
    // An unknown identifier starts nothing, which shows up here as null.
    assertNull(navigateTo("com.example.unknown", Map.of("address", "天安门", "latLng", LAT_LNG)));
  }
}
