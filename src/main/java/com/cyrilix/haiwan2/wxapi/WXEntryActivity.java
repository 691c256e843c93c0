/*
 * Receives results that the WeChat app sends back to this package and turns them into local
 * actions. Each intent, whether it arrives on creation or on reuse, is passed to the API object
 * held by WeChatModule, which calls back onReq or onResp, and each of those paths closes the
 * activity. Mini-program and payment responses only close it. A successful login response and a
 * user cancel are broadcast with the action get_wx_code_handler to this app's package, and other
 * results are dropped.
 */
package com.cyrilix.haiwan2.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.cyrilix.tiaotiaotang.modules.WeChatModule;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
  /**
   * If WeChatModule has no api, the intent is dropped, no callback runs and the activity closes.
   */
  private void handleWxIntent(Intent intent) {
    IWXAPI api = WeChatModule.getApi();
    if (api == null) {
      finish();
      return;
    }
    api.handleIntent(intent, this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleWxIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the stored intent so that a later getIntent returns the newest intent rather than
    // the one that created the activity.
    setIntent(intent);
    handleWxIntent(intent);
  }


  @Override
  public void onReq(BaseReq baseReq) {
    // Any request sent from WeChat is handled as a failed code fetch: a long toast is shown and
    // the activity closes.
    Toast.makeText(this, "获取Code失败", Toast.LENGTH_LONG).show();
    finish();
  }


  @Override
  public void onResp(BaseResp baseResp) {
    if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {//微信小程序数据回调
      WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
      String extraData = launchMiniProgramResp.extMsg; //小程序给Haiwan2发来的数据
      if ("true".equalsIgnoreCase(extraData)) {

      }
      finish();
      return;
    }

    if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {//微信支付回调
      finish();
      return;
    }

    // Responses not handled above are routed by error code, and a code not listed here falls
    // through to the finish at the end.
    switch (baseResp.errCode) {
      case BaseResp.ErrCode.ERR_OK://成功
        // A share response closes without broadcasting.
        if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == baseResp.getType()) {
          //分享回调:
          finish();
          return;
        }
        // A successful response that is not a share is taken to be a SendAuth.Resp, and its code
        // is forwarded as wx_auth_code.
        String code = ((SendAuth.Resp) baseResp).code;

        Intent intent = new Intent("get_wx_code_handler");
        intent.putExtra("WX_RESP_ERR_CODE", BaseResp.ErrCode.ERR_OK);
        intent.putExtra("wx_auth_code", code);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());

        sendBroadcast(intent);
        finish();
        break;
      case BaseResp.ErrCode.ERR_USER_CANCEL: // 取消
        // A cancel uses the same action but carries no wx_auth_code extra, so WX_RESP_ERR_CODE is
        // the only way to tell it apart.
        Intent cancelIntent = new Intent("get_wx_code_handler");
        cancelIntent.putExtra("WX_RESP_ERR_CODE", BaseResp.ErrCode.ERR_USER_CANCEL);
        cancelIntent.setPackage(getPackageName());
        sendBroadcast(cancelIntent);
        finish();
        break;
      case BaseResp.ErrCode.ERR_AUTH_DENIED: // 拒绝
        finish();
        break;
    }


    finish();
  }

}
