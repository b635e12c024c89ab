// Stand-in for Tencent QQ SDK's UiError (not served by any registry): the error of a QQ call (never given by the stand-in).
package com.tencent.tauth;

public class UiError {
}
