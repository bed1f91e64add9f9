package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import h.d.e;

public final class zaj extends e<Object, Drawable> {

    public zaj() {
        // Keys are Object and values Drawable; the superclass receives a fixed 10.
        super(10);
    }
}
