// Stand-in for the UnifyPay SDK's request (the SDK is not served): the pay channel and its data.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
  public String payChannel;
  public String payData;
}
