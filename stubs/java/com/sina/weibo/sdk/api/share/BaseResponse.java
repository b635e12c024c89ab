// Stand-in for the Weibo SDK's BaseResponse (not served by any registry): a share answer (only a parameter type here).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
}
