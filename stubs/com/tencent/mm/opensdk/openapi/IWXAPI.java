// Stand-in for the WeChat OpenSDK (sign-in and share go through the WeChat app, which is not here).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Only these two methods exist here; the SDK's IWXAPI also has registerApp and isWXAppInstalled,
 * among others.
 */
public interface IWXAPI {
    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
