/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer that no registry serves.
 * What BaiduMap.addOverlay builds an overlay from.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay newOverlay();
}
