// Stand-in for the AMap navigation SDK: the AMapNaviInfo callback type (carries nothing here), written from the app's callers.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
