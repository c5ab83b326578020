// Stand-in for the game SDK's init callback (host program).
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
