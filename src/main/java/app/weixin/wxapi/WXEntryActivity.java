/*
 * Receives WeChat's responses when the SDK starts this activity. onCreate hands the intent to the
 * SDK's handleIntent, which calls back onResp on this handler, and then the activity finishes at
 * once. onResp sends login answers to handleAuthResp and mini program answers to reportResult as a
 * map holding extMsg. Every other response goes to WxApi.onResp, including payments arriving
 * through the WXPayEntryActivity subclass.
 */
package app.weixin.wxapi;

import android.app.Activity;
import android.os.Bundle;

import app.weixin.WxApi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信回调入口: 把微信的结果交给WxApi
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The application context is passed, not the activity, because the activity finishes right
    // after this line.
    WxApi.createInstance(getApplicationContext()).api.handleIntent(getIntent(), this);
    finish();
  }

  /**
   * Requests that WeChat starts on its own are ignored; only responses are handled.
   */
  @Override
  public void onReq(BaseReq baseReq) {
  }

  @Override
  public void onResp(BaseResp baseResp) {
    if (baseResp instanceof SendAuth.Resp) {
      WxApi.getInstance().handleAuthResp((SendAuth.Resp) baseResp);
    } else if (baseResp instanceof WXLaunchMiniProgram.Resp) {
      Map map = new HashMap();
      map.put("extMsg", ((WXLaunchMiniProgram.Resp) baseResp).extMsg);
      WxApi.getInstance().reportResult(map);
    } else {
      WxApi.getInstance().onResp(baseResp);
    }
  }
}
