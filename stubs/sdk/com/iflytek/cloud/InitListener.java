// Stand-in for the iFlytek MSC speech SDK: the init listener (0 = ready), written from the app's callers.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
