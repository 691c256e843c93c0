// Stand-in for the WeChat OpenSDK (sign-in and share go through the WeChat app, which is not here).
package com.tencent.mm.opensdk.modelmsg;

/**
 * Holds only a webpage object; the SDK's message takes any IMediaObject.
 */
public class WXMediaMessage {
    public final WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
