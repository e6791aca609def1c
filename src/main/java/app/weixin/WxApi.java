/*
 * Wraps a single shared IWXAPI for payment, login, install checks and mini program launch.
 * createInstance must run before getInstance; it registers the app with WxConfig.appId as it
 * stands at first creation. pay and launchMiniProgram store a MapCallback in resultCallback, and
 * login stores a MapResultCallback in authCallback. SDK responses come back through onResp for
 * payment and handleAuthResp for login, and are forwarded to the stored callbacks.
 */
package app.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WxApi implements IWXAPIEventHandler {


  public static WxApi instance;

  public static WxApi getInstance(){
    return instance;
  }
  /**
   * Only the first call builds the instance, so later context or appId changes are ignored.
   */
  public static WxApi createInstance(Context context){
    if(instance==null){
      instance =  new WxApi(context);
    }
    return instance;
  }
  public WxApi(Context context){
    // The api is created without an app id, and registration then uses WxConfig.appId.
    api  = WXAPIFactory.createWXAPI(context, null);
    api.registerApp(WxConfig.appId);

  }

  public MapCallback resultCallback;
  public MapResultCallback authCallback;

  public IWXAPI api;


  public void checkWXInstall(MapCallback mapCallback) {
    Map map = new HashMap();
    map.put("resultCode",api.isWXAppInstalled());
    mapCallback.onError(map);
  }

  public void login(MapResultCallback mapCallback) {

    this.authCallback  = mapCallback;

    SendAuth.Req req = new SendAuth.Req();
    req.scope = "snsapi_userinfo";
    req.state = "wechat_sdk_demo_test";
    api.sendReq(req);

  }

  @Override
  public void onReq(BaseReq baseReq) {

  }

  @Override
  public void onResp(BaseResp baseResp) {

    // 支付结果
    if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
      // Routed through the static instance rather than this object.
      WxApi.getInstance().sendPayResult(baseResp.errCode,baseResp.errStr);
    }
  }

  public void handleAuthResp(SendAuth.Resp resp) {
    if(this.authCallback!=null){
      Map map = new HashMap();
      map.put("country",resp.country);
      map.put("state",resp.state);
      map.put("lang",resp.lang);
      map.put("code",resp.code);

      this.authCallback.onResult(map);
    }
  }

  /**
   * For example, errCode 0 (ERR_OK) gives {resultCode: 0}, while errCode -1 gives {errCode: -1,
   * resultCode: -1, errStr: …}. Both go out through onSuccess.
   */
  public void sendPayResult(int errCode, String errStr) {
    Map map = new HashMap();
    if (errCode == BaseResp.ErrCode.ERR_OK) {// 支付成功
      map.put("resultCode", errCode);
      } else {// 支付失败
          map.put("errCode", errCode);
          map.put("resultCode", errCode);
          map.put("errStr", errStr);
        }
    // Precondition: pay or launchMiniProgram must have set resultCallback, otherwise this throws
    // NullPointerException.
    this.resultCallback.onSuccess(map);
  }

  public void reportResult(Map map) {

    if(this.resultCallback!=null){
      this.resultCallback.onSuccess(map);
    }
  }

  public void pay(Map map, MapCallback mapCallback) {

    this.resultCallback  = mapCallback;

    PayReq request = new PayReq();
    // Each of the seven keys must be present; a missing one throws NullPointerException on
    // toString. Values of any type are sent as their string form.
    request.appId = map.get("appId").toString();
    request.partnerId = map.get("partnerId").toString();
    request.prepayId = map.get("prepayId").toString();
    request.nonceStr =  map.get("nonceStr").toString();
    request.timeStamp = map.get("timeStamp").toString();
    request.packageValue = map.get("packageValue").toString();
    request.sign =  map.get("sign").toString();

    api.sendReq(request);
  }


  public void launchMiniProgram(Context context, Map map, MapCallback mapCallback) {

    this.resultCallback  = mapCallback;

    // A separate IWXAPI is created for "wxId" and is not registered, leaving the shared api
    // untouched.
    IWXAPI api = WXAPIFactory.createWXAPI(context, map.get("wxId").toString());

    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    req.userName = map.get("miniId").toString(); // 填小程序原始id
    req.path = map.get("path").toString();                  //拉起小程序页面的路径
    // The type comes from WxConfig, not from the map.
    req.miniprogramType = WxConfig.miniProgramType;// 可选打开 开发版，体验版和正式版
    api.sendReq(req);
  }
}
