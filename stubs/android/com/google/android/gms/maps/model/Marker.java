// Stand-in for the Play services maps Marker: a marker kept in its map's memory.
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.function.Consumer;

public final class Marker {
    private final Collection<? super Marker> owner;
    private final Consumer<Marker> infoWindowRenderer;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private Object tag;
    private boolean visible = true;
    private boolean infoWindowShown;
    private boolean removed;
    private float rotation;

    /** Made by the map: {@code owner} holds the map's markers, the renderer draws the info window. */
    public Marker(MarkerOptions options, Collection<? super Marker> owner, Consumer<Marker> infoWindowRenderer) {
        this.owner = owner;
        this.infoWindowRenderer = infoWindowRenderer;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    /** The image the marker is drawn with, or null for the default pin (stand-in only: lets tests see it). */
    public android.graphics.Bitmap getIconBitmap() { return icon == null ? null : icon.bitmap; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) infoWindowShown = false;
    }

    public float getRotation() { return rotation; }

    public void setRotation(float rotation) { this.rotation = rotation; }

    public void showInfoWindow() {
        if (!visible || removed) return;
        infoWindowShown = true;
        infoWindowRenderer.accept(this);
    }

    public void hideInfoWindow() { infoWindowShown = false; }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() {
        removed = true;
        infoWindowShown = false;
        owner.remove(this);
    }
}
