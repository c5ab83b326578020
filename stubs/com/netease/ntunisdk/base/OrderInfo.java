// Stand-in for the game SDK's order (host program); the plug-ins read nothing of it.
package com.netease.ntunisdk.base;

public class OrderInfo {
}
