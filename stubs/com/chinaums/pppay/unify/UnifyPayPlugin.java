// Stand-in for the UnifyPay SDK, a payment service that is not served: it pays nothing and starts
// nothing, and keeps each request that it was handed so that a run can see what was sent.
package com.chinaums.pppay.unify;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UnifyPayPlugin {
  private static UnifyPayPlugin instance;

  public final List<UnifyPayRequest> requests = new ArrayList<>();

  public static UnifyPayPlugin getInstance(Context context) {
    if (instance == null) {
      instance = new UnifyPayPlugin();
    }
    return instance;
  }

  public void sendPayRequest(UnifyPayRequest request) {
    requests.add(request);
  }
}
