// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.logo;

public enum VerticalAlignment { TOP, BOTTOM }
