/*
 * Stand-in for the vendor's core SDK (can't be had here): the SDKs that register with it.
 */
package cn.jiguang.api;

public enum SdkType {
    JSHARE
}
