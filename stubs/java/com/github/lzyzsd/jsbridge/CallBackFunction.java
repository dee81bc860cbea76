// Stand-in for com.github.lzyzsd.jsbridge.CallBackFunction of the JsBridge library: the answer
// handed back to a page's bridge call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
