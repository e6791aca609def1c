/*
 * Bridges a Flutter method channel named "zn_flu_weixin" to WeChat sharing, login and payment
 * helpers, the Alipay and unified-pay SDKs, and file and system sharing. Each incoming call stores
 * its Result in the static pendingResult, then dispatches on the method name. The plugin passes
 * itself as the callback to WxShare and WxApi, and those callbacks answer through replyBool or
 * replyMap. onAttachedToEngine must run before onAttachedToActivity, because attachChannel reads
 * pluginBinding.
 */
package app.weixin;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;

import app.weixin.util.FileUtil;
import app.weixin.util.ShareUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Log: 入口
 */
public class WeixinPlugin implements MethodChannel.MethodCallHandler,MapCallback,BoolCallback,MapResultCallback, FlutterPlugin, ActivityAware {

  public MethodChannel channel;
  public FlutterPlugin.FlutterPluginBinding pluginBinding;
  public Activity activity;
  public Context context;

  /**
   * Static, so all plugin instances share it. Each new call overwrites it, so a late callback from
   * an earlier call answers whichever call is pending now.
   */
  public static MethodChannel.Result pendingResult;

  @Override
  public void onSuccess(Map map){
    replyMap(map);
  }

  /**
   * Errors arrive at Dart as an ordinary success map, not through result.error, so Dart has to
   * inspect the map's keys.
   */
  @Override
  public void onError(Map map){
    replyMap(map);
  }

  @Override
  public void onBool(boolean isSuccess) {
    replyBool(isSuccess);
  }

  @Override
  public void onResult(Map map) {
    replyMap(map);
  }


  public final void clearResult() {
    pendingResult = null;
  }

  /**
   * Reads the pending Result and then clears it, so only the first reply after a call reaches
   * Dart; later replies find null and are dropped.
   */
  public final void replyBool(Boolean isSuccess) {
    MethodChannel.Result result = pendingResult;
    if (result != null) {
      result.success(isSuccess);
    }
    clearResult();
  }

  public final void replyMap(Map map) {
    MethodChannel.Result result = pendingResult;
    if (result != null) {
      result.success(map);
    }
    clearResult();
  }



  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {

    // Stored before dispatch so that callbacks fired synchronously, or later from SDK responses,
    // can find the Result.
    pendingResult = result;

    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else  if (call.method.equals("initKey")) {

      Map info = (Map) call.arguments;
      if (info != null) {
        // Overwrites WxConfig.appId, but getApi builds the shared IWXAPI only when none exists
        // yet, so an api created earlier keeps the id it was created with.
        WxShare.setAppId((String) info.get("weiXinAppID"));
        WxShare.getApi(activity);
        replyBool(true);
      } else {
        replyBool(false);
      }
    } else if (call.method.equals("shareToMiniProgram")) {
      Map info = (Map) call.arguments;
      if (info != null) {
        WxShare.shareMiniProgram(activity, info, this);
      } else {
       replyBool(false);
      }
    } else if (call.method.equals("launchMiniProgram")) {
      Map info = (Map) call.arguments;
      if (info != null) {
        WxShare.launchMiniProgramFromMap(activity, info, this);
      } else {
        replyBool(false);
      }
    } else if(call.method.equals("shareWebPageToWX")){
      Map info = (Map) call.arguments;
      if (info != null) {
        WxShare.shareWebpage(activity, info, this);
      } else {
        replyBool(false);
      }

    }else if(call.method.equals("wxpay")){
      // The pay outcome is not answered here; it returns later through WxApi.onResp, then
      // sendPayResult, then onSuccess.
      WxApi.createInstance(context);
      Map info = (Map) call.arguments;
      WxApi.getInstance().pay(info,this);
    }else if(call.method.equals("checkWXInstall")){
      // Answers synchronously with {resultCode: true/false} through onError, which replies the
      // same way as success.
      WxApi.createInstance(context).checkWXInstall(this);
    }else if(call.method.equals("aliPay")){

      String payInfo = call.argument("payInfo");
      String payType = call.argument("payType");

      // A "polymerize" payType only sends the unified-pay request. Any other value goes to Alipay,
      // which answers on this call's result directly. A missing payType throws on equals.
      if (payType.equals("polymerize")) {
        payWithUnify(activity, payInfo);
      } else {
        // Unboxed from the arguments, so a missing isSandbox throws here.
        boolean isSandbox = call.argument("isSandbox");
        payWithAliPay(activity, payInfo, isSandbox, result);
      }
    }else if(call.method.equals("useWeChatLogin")){
      // Stores this plugin as the auth callback; the reply comes only when WxApi.handleAuthResp is
      // called with the login response.
      WxApi.createInstance(context).login(this);
    }else if(call.method.equals("wxpay-polymerize")){
      WxApi.createInstance(context);
      Map info = (Map) call.arguments;
      // Opens a mini program using the app id taken from "wxId"; any reply travels through
      // WxApi.resultCallback.
      WxApi.getInstance().launchMiniProgram(context,info,this);
    } else if (call.method.equals("shareExcel")) {


      String appId = call.argument("appId");
      String path = call.argument("savePath");
      // A null or empty appId leaves the current WxConfig.appId unchanged.
      if (!TextUtils.isEmpty(appId)) {
        WxShare.setAppId(appId);
      }

      File file = new File(path);
      replyBool(FileUtil.shareFile(activity, file));

    } else if (call.method.equals("sendImageToWeChat")) {
      // Arguments are read inside try, so a missing scene or imgData is logged and answered false.
      try {
        byte[] imgData = call.argument("imgData");
        int scene = call.argument("scene");
        byte[] thumbData = call.argument("thumbData");
        replyBool(WxShare.shareImage(context, imgData, scene, thumbData));
      } catch (Exception e) {
        e.printStackTrace();
        replyBool(false);
      }
    }else if(call.method.equals("shareToSystem")){
      String title = call.argument("title");
      String url = call.argument("path");
      String content = call.argument("description");
      String imgUrl = call.argument("imgUrl");

      String des = "";
      // With title "Sale" and path "p", the text becomes "Sale  p"; without a title it is just
      // "p".
      if (!TextUtils.isEmpty(title)) {
        des = title+"  "+url;
      } else {
        des = url;
      }

      ShareUtil.shareText(activity,des,title);
      replyBool(true);

    }
    else {
      // Any unrecognised method name is reported to Dart as not implemented.
      result.notImplemented();
    }
  }



  /**
   * Log: 使用银联sdk支付
   * @param payData 支付数据
   */
  public final void payWithUnify(Activity activity, String payData) {
    UnifyPayRequest msg = new UnifyPayRequest();
    msg.payChannel = "04";
    msg.payData = payData;
    UnifyPayPlugin.getInstance(activity).sendPayRequest(msg);
  }

  /**
   * Log: 原支付宝支付sdk  支付宝支付
   * @param activity  当前上下文
   * @param payInfo 支付参数
   * @param isSandbox 是否沙盒环境, true ->测试环境， false->正式环境
   */
  public static void payWithAliPay(final Activity activity, final String payInfo, boolean isSandbox, final MethodChannel.Result result) {

    // Only a true flag changes the environment; false leaves whatever EnvUtils already holds.
    if (isSandbox) {
      EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
    }

    // payV2 runs in doInBackground, off the main thread, and the outcome is delivered on the main
    // thread in onPostExecute. Any exception becomes a map with an "error" key, which is reported
    // through result.error.
    new AsyncTask<String, Object, Map<String, String>>() {

      @Override
      protected Map<String, String> doInBackground(String... strings) {

        try {

          PayTask pay = new PayTask(activity);
          return pay.payV2(payInfo, true);
        }catch(Exception e) {

          Map<String, String> map = new HashMap<>();
          map.put("error", e.getMessage());
          return map;
        }
      }

      @Override
      protected void onPostExecute(Map<String, String> payResult) {

        String error = payResult.get("error");
        if (error != null) {
          result.error(error,"支付发生错误",null);
        } else {
          result.success(payResult);
        }
      }
    }.execute();
  }

  /**
   * Requires pluginBinding from onAttachedToEngine. The application context is kept for WxApi and
   * file sharing, while the activity is used for toasts and share intents.
   */
  public final void attachChannel(BinaryMessenger messenger, Activity activity) {
    this.activity = activity;
    this.context = pluginBinding.getApplicationContext();
    this.channel = new MethodChannel(messenger, "zn_flu_weixin");
    channel.setMethodCallHandler(this);
  }

  /**
   * Clearing the handler stops calls from reaching this plugin once it is detached from the
   * activity.
   */
  public final void detachChannel() {
    channel.setMethodCallHandler(null);
    this.channel = null;
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
    attachChannel(pluginBinding.getBinaryMessenger(), activityPluginBinding.getActivity());

  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    this.pluginBinding = flutterPluginBinding;

  }

  @Override
  public void onDetachedFromActivity() {
    detachChannel();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // A configuration change detaches the channel; onReattachedToActivityForConfigChanges then
    // rebinds it with the new activity.
    onDetachedFromActivity();
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    pluginBinding = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    onAttachedToActivity(binding);
  }
}
