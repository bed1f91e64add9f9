package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

class b extends y {
  // length of the "file:///android_asset/" prefix
  private static final int d = 22;

  private final Object b = new Object();
  private final Context a;
  private AssetManager c;

  b(Context context) {
    this.a = context;
  }

  static String j(w request) {
    return request.d.toString().substring(d);
  }

  /**
   * Accepts only file URIs whose first path segment is android_asset.
   */
  @Override public boolean c(w request) {
    Uri uri = request.d;
    return ("file".equals(uri.getScheme())
        && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0)));
  }

  @Override public y.a f(w request, int i) throws IOException {
    // Assets are fetched on first load; the lock keeps concurrent first calls to one getAssets
    // call.
    if (c == null) {
      synchronized (b) {
        if (c == null) {
          c = a.getAssets();
        }
      }
    }
    m.t source = m.l_2.k(c.open(j(request)));
    return new y.a(source, t.e.DISK);
  }
}
