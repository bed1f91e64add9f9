package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

public final class zaj extends LruCache<Object, Drawable> {

    public zaj() {
        // Keys are Object and values Drawable; the superclass receives a fixed 10.
        super(10);
    }
}
