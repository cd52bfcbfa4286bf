// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.logo;

public class Logo {
    private Alignment alignment;

    public void setAlignment(Alignment alignment) { this.alignment = alignment; }

    public Alignment getAlignment() { return alignment; }
}
