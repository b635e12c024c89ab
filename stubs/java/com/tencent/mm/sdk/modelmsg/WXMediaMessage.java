// Stand-in for the WeChat SDK's WXMediaMessage (not served by any registry).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
    }
}
