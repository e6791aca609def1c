/*
 * Fakes enough of an installed WeChat for the real WeChat SDK to work under Robolectric. start
 * resets the plugin's statics, can install a package under WeChat's name with the SDK's expected
 * signature and pay-entry metadata, registers a provider, and then starts a new engine. sent reads
 * back what the plugin launched toward WeChat. answer plays WeChat's reply by building the
 * callback intent with the SDK's own sender and running the given entry activity on it.
 */
package app.weixin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import example.ExampleApp;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The WeChat app as the WeChat SDK sees it under Robolectric: its package and certificate, the pay
 * entry that it names, the provider that takes mini program launches, and its answers to the app.
 */
public class WeChat {
  static final String PACKAGE = "com.tencent.mm";

  /** A fresh engine, as in a new process: the plugin's statics start empty. */
  static ExampleApp start(boolean installed) throws Exception {
    // These statics must be cleared before the engine starts. Otherwise an API or instance built
    // in an earlier test, against a different install state, would carry over.
    WxShare.api = null;
    WxApi.instance = null;
    WeixinPlugin.pendingResult = null;
    if (installed) {
      PackageInfo info = new PackageInfo();
      info.packageName = PACKAGE;
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = PACKAGE;
      info.applicationInfo.metaData = new Bundle();
      // The SDK reads WeChat's pay entry class from this metadata key on the installed package's
      // application info.
      info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".plugin.base.stub.WXPayEntryActivity");
      // The signature is read by reflection from the SDK's private constant, so the fake package
      // matches whatever signature the SDK expects.
      Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
      signature.setAccessible(true);
      info.signatures = new Signature[] {new Signature((String) signature.get(null))};
      shadowOf(app().getPackageManager()).installPackage(info);
      // Mini program launches arrive as a query on this authority, which lands in Provider below.
      Robolectric.setupContentProvider(Provider.class, "com.tencent.mm.sdk.comm.provider");
    }
    // The provider's record is cleared whether or not WeChat was installed, so a launch from an
    // earlier test is never counted in this one.
    Provider.query = null;
    ExampleApp engine = new ExampleApp();
    engine.start();
    return engine;
  }

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** What the plugin sent to WeChat: the extras of the next Intent started for it, or null. */
  static Bundle sent() {
    // Started activities form a queue. Intents not aimed at WeChat's package are consumed and
    // skipped, so a later call to sent sees only newer intents.
    for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
      if (intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName())) {
        return intent.getExtras();
      }
    }
    return null;
  }

  /** WeChat answers: the SDK's own channel makes the Intent, with WeChat's token, for the entry activity. */
  static void answer(BaseResp resp, Class<? extends Activity> entry) {
    MMessageActV2.Args args = new MMessageActV2.Args();
    args.targetPkgName = app().getPackageName();
    args.targetClassName = entry.getName();
    args.bundle = new Bundle();
    resp.toBundle(args.bundle);
    // The wrapper reports WeChat's package name, so the intent the SDK builds names WeChat as its
    // sender.
    MMessageActV2.send(new ContextWrapper(app()) {
      @Override
      public String getPackageName() {
        return PACKAGE;
      }
    }, args);
    // send only queues the activity start on the application. The intent is taken from that queue
    // here so that the token can be added before the activity runs.
    Intent intent = shadowOf(app()).getNextStartedActivity();
    // The SDK's handleIntent expects WeChat's token extra on incoming intents, so it is put on the
    // intent before the entry activity sees it.
    intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    // setup runs onCreate, so the entry activity has handed the response to the plugin before
    // answer returns.
    Robolectric.buildActivity(entry, intent).setup();
  }

  /** WeChat's provider: keeps the arguments of the last query, a mini program launch. */
  public static class Provider extends ContentProvider {
    static String[] query;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      // Only the selection arguments are kept. The returned null gives the SDK no cursor to read.
      query = selectionArgs;
      return null;
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return 0;
    }
  }
}
