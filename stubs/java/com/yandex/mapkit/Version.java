// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit;

public class Version {
    private final String str;

    public Version(String str) { this.str = str; }

    public String getStr() { return str; }
}
