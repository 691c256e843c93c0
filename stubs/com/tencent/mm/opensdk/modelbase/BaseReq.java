// Stand-in for the WeChat OpenSDK (sign-in and share go through the WeChat app, which is not here): a request, written into the intent that goes to the WeChat app.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    /**
     * Unlike WeChat's SDK, these keys lack _wxapi_ prefixes.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_type", getType());
        bundle.putString("wx_transaction", transaction);
    }
}
