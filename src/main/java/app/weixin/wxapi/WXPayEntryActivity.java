package app.weixin.wxapi;

/**
 * 微信支付回调入口
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
