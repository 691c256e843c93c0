// Stand-in for the WeChat OpenSDK (sign-in and share go through the WeChat app, which is not here).
package com.tencent.mm.opensdk.modelmsg;

/**
 * Implements no IMediaObject, unlike the SDK's class.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
