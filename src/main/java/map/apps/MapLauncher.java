/*
 * Finds which of three known map apps are installed and opens one of them for driving directions
 * through a custom-scheme VIEW intent. The dispatchers pick the launcher for each app by comparing
 * the package identifier string. The Baidu launchers first convert GCJ-02 input to BD-09 with
 * CoordinateConverter, while the Gaode and Tencent launchers pass coordinates through unchanged.
 * Each launcher builds its URI by string concatenation, escapes only the place names with
 * Uri.encode, and hands the intent straight to startActivity on the given context.
 */
package map.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Map application calling method configuration
 */
public class MapLauncher {

  /**
   * Probes the three package names in a fixed order (Baidu, Gaode, Tencent), so the list keeps
   * that order and is empty when none is installed; url is never set here, so toMap reports it as
   * null.
   */
  public static List<MapApp> getInstalledMapApps(Context context) {
    List<MapApp> mapAppList = new ArrayList<>();
    if (isAppInstalled(context, "com.baidu.BaiduMap")) {
      MapApp baiduMap = new MapApp();
      baiduMap.setIdentifier("com.baidu.BaiduMap");
      baiduMap.setName("百度地图");
      mapAppList.add(baiduMap);
    }
    //Determine whether Gaode is installed
    if (isAppInstalled(context, "com.autonavi.minimap")) {
      MapApp autoNaviMap = new MapApp();
      autoNaviMap.setIdentifier("com.autonavi.minimap");
      autoNaviMap.setName("高德地图");
      mapAppList.add(autoNaviMap);
    }
    //Determine whether Tencent Map is installed
    if (isAppInstalled(context, "com.tencent.map")) {
      MapApp tencentMap = new MapApp();
      tencentMap.setIdentifier("com.tencent.map");
      tencentMap.setName("腾讯地图");
      mapAppList.add(tencentMap);
    }
    return mapAppList;
  }

  /**
   * Determine whether the corresponding APP is installed based on the APP package name
   *
   * @param context (context)
   * @param packageName (APP package name)
   */
  public static boolean isAppInstalled(Context context, String packageName) {
    // getPackageInfo throws NameNotFoundException for a package that is not installed, so a
    // missing app lands in the catch and yields false instead of propagating.
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,0);
      if(packageInfo != null) {
        return true;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * @param mapIdentifier (The package name of the apk, to qualify the map you want to open)
   * @param destinationLatitude (destination latitude)
   * @param destinationLongitude (destination longitude)
   * @param destinationTitle (destination name)
   */
  public static void launchNavigation(Context context, String mapIdentifier,
                                      double destinationLatitude, double destinationLongitude, String destinationTitle) {

    // The three checks are independent ifs, but the identifiers differ, so at most one fires; an
    // empty, null or unknown identifier opens nothing and raises no error. isEmpty runs first, so
    // equals is never called on null.
    if (!TextUtils.isEmpty(mapIdentifier) && mapIdentifier.equals("com.baidu.BaiduMap")) {
      launchBaiduNavigation(context, destinationLatitude, destinationLongitude, destinationTitle);
    }
    if (!TextUtils.isEmpty(mapIdentifier) && mapIdentifier.equals("com.autonavi.minimap")) {
      launchGaodeNavigation(context, destinationLatitude,destinationLongitude,destinationTitle);
    }
    if (!TextUtils.isEmpty(mapIdentifier) && mapIdentifier.equals("com.tencent.map")) {
      launchTencentNavigation(context, destinationLatitude, destinationLongitude, destinationTitle);
    }
  }

  /**
   * 从指定起点进行导航
   */
  public static void launchNavigationWithStart(
    Context context,
    String mapIdentifier,
    double startLatitude,
    double startLongitude,
    String startTitle,
    double destinationLatitude,
    double destinationLongitude,
    String destinationTitle) {
    // Dispatches the same way as launchNavigation, but the Baidu branch receives no titles, so
    // startTitle and destinationTitle are dropped for that app.
    if (!TextUtils.isEmpty(mapIdentifier) && mapIdentifier.equals("com.baidu.BaiduMap")) {
      launchBaiduWithStart(context, startLatitude, startLongitude, destinationLatitude, destinationLongitude);
    }
    if (!TextUtils.isEmpty(mapIdentifier) && mapIdentifier.equals("com.autonavi.minimap")) {
      launchGaodeWithStart(context, startLatitude, startLongitude, startTitle, destinationLatitude, destinationLongitude, destinationTitle);
    }
    if (!TextUtils.isEmpty(mapIdentifier) && mapIdentifier.equals("com.tencent.map")) {
      launchTencentWithStart(context, startLatitude, startLongitude, startTitle, destinationLatitude, destinationLongitude, destinationTitle);
    }
  }

  /**
   * Publish Baidu Map navigation intent
   * <p>
   * startLatitude         (starting latitude)
   * startLongitude        (start longitude)
   * destinationLatitude   (destination latitude)
   * destinationLongitude  (destination longitude)
   */
  public static boolean launchBaiduWithStart(Context context,
                                             double startLatitude,
                                             double startLongitude,
                                             double destinationLatitude,
                                             double destinationLongitude)
  {
    // The conversion is needed because the URI declares coord_type=bd09ll; each result is
    // {latitude, longitude}, so taking index 0 then 1 writes each pair in lat,lon order.
    double[] startBd09Coordinates = CoordinateConverter.convertGcj02ToBd09(startLatitude, startLongitude);
    double[] destinationBd09Coordinates = CoordinateConverter.convertGcj02ToBd09(destinationLatitude, destinationLongitude);
    Intent i = new Intent(Intent.ACTION_VIEW,
      Uri.parse("baidumap://map/direction?origin=" + startBd09Coordinates[0] + "," + startBd09Coordinates[1] + "&destination=" + destinationBd09Coordinates[0] + "," + destinationBd09Coordinates[1] + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName()));
    // If no installed app handles the baidumap scheme, startActivity throws
    // ActivityNotFoundException; nothing here catches it, and the navigateTo handler turns it into
    // a channel error.
    context.startActivity(i);
    return false;
  }

  /**
   * Initiate Baidu Map Navigation Intent
   *
   * destinationLatitude  (destination latitude)
   * destinationLongitude (destination longitude)
   */
  public static boolean launchBaiduNavigation(Context context,
                                              double destinationLatitude,
                                              double destinationLongitude,
                                              String destinationName) {
    // The point is converted once up front because both branches embed the same BD-09 pair with
    // coord_type=bd09ll.
    double[] bd09Coordinates = CoordinateConverter.convertGcj02ToBd09(destinationLatitude, destinationLongitude);

    Intent i = null;
    // isEmpty treats null and empty names alike, and both get the coordinates-only form; otherwise
    // the destination becomes name:<encoded name>|latlng:lat,lon, where encoding stops characters
    // such as & inside the name from breaking the query.
    if (TextUtils.isEmpty(destinationName)) {
      i = new Intent(Intent.ACTION_VIEW,
        Uri.parse("baidumap://map/direction?destination=" + bd09Coordinates[0] + "," + bd09Coordinates[1] + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName()));
    }
    else {
      i = new Intent(Intent.ACTION_VIEW,
        Uri.parse("baidumap://map/direction?destination=name:" + Uri.encode(destinationName) + "|latlng:" + bd09Coordinates[0] + "," + bd09Coordinates[1] + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName()));
    }

    context.startActivity(i);
    return false;
  }

  /**
   * Launch Gaode map route planning from a given start point
   * <p>
   * Empty start or destination names fall back to default names.
   */
  public static boolean launchGaodeWithStart(Context context,
                                             double startLatitude,
                                             double startLongitude,
                                             String startName,
                                             double destinationLatitude,
                                             double destinationLongitude,
                                             String destinationName)
  {
    // Coordinates go in as received, with no conversion, and slat/slon and dlat/dlon carry
    // latitude and longitude separately; both names are Uri-encoded so that spaces or & cannot
    // split the query.
    String sn = (TextUtils.isEmpty(startName) ? "出发地" : startName);
    String dn = (TextUtils.isEmpty(destinationName) ? "目的地" : destinationName);
    // sourceApplication is the literal text appName, not this app's package name as the Baidu src
    // parameter uses.
    context.startActivity(new Intent(Intent.ACTION_VIEW,
      Uri.parse("androidamap://route?sourceApplication=appName&slat=" + startLatitude + "&slon=" + startLongitude + "&sname=" + Uri.encode(sn)  + "&dlat=" + destinationLatitude + "&dlon=" + destinationLongitude + "&dname=" + Uri.encode(dn) + "&dev=0&t=7")));
    return false;
  }

  /**
   * Launch Gaode map route planning from the current location
   * <p>
   * An empty title falls back to a default destination name.
   */
  public static boolean launchGaodeNavigation(Context context,
                                              double destinationLatitude,
                                              double destinationLongitude,
                                              String title)
  {
    // slat and slon are left blank and the start label is fixed; the two branches differ only in
    // whether dname is the default label or the encoded title.
    if(TextUtils.isEmpty(title)) {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("androidamap://route?sourceApplication=appName&slat=&slon=&sname=我的位置&dlat=" + destinationLatitude + "&dlon=" + destinationLongitude + "&dname=目的地&dev=0&t=7")));
    } else {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("androidamap://route?sourceApplication=appName&slat=&slon=&sname=我的位置&dlat=" + destinationLatitude + "&dlon=" + destinationLongitude + "&dname=" + Uri.encode(title) + "&dev=0&t=7")));
    }

    return false;
  }

  /**
   * Opens Tencent Map drive route planning between two named points; empty or null names become
   * default labels, and both coordinates pass through unconverted as lat,lon pairs in fromcoord
   * and tocoord.
   */
  public static boolean launchTencentWithStart(Context context,
                                                          double startLatitude,
                                                          double startLongitude,
                                                          String startName,
                                                          double destinationLatitude,
                                                          double destinationLongitude,
                                                          String destinationName)
  {
    String sn = (TextUtils.isEmpty(startName) ? "出发地" : startName);
    String dn = (TextUtils.isEmpty(destinationName) ? "目的地" : destinationName);
    context.startActivity(new Intent(Intent.ACTION_VIEW,
      Uri.parse("qqmap://map/routeplan?type=drive&from=" + Uri.encode(sn) + "&fromcoord=" + startLatitude + "," + startLongitude  + "&to=" + Uri.encode(dn) + "&tocoord=" + destinationLatitude + "," + destinationLongitude + "&policy=0&referer=appName")));
    return false;
  }



  /**
   * Opens Tencent Map route planning with from and fromcoord left blank, so only the destination
   * is given; an empty or null title becomes a fixed label, otherwise the title is Uri-encoded
   * into the to parameter.
   */
  public static boolean launchTencentNavigation(Context context,
                                                double destinationLatitude,
                                                double destinationLongitude,
                                                String title) {
    if (TextUtils.isEmpty(title)) {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("qqmap://map/routeplan?type=drive&from=&fromcoord=&to=目的地&tocoord=" + destinationLatitude + "," + destinationLongitude + "&policy=0&referer=appName")));
    } else {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("qqmap://map/routeplan?type=drive&from=&fromcoord=&to=" + Uri.encode(title) + "&tocoord=" + destinationLatitude + "," + destinationLongitude + "&policy=0&referer=appName")));
    }
    return false;
  }
}
