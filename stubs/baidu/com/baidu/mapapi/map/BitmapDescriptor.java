/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer that no registry serves.
 * A marker's picture: a drawable resource that MapView decodes when it draws.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
