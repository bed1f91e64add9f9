package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

class b extends RequestHandler {
  // length of the "file:///android_asset/" prefix
  private static final int d = 22;

  private final Object b = new Object();
  private final Context a;
  private AssetManager c;

  b(Context context) {
    this.a = context;
  }

  static String j(Request request) {
    return request.uri.toString().substring(d);
  }

  /**
   * Accepts only file URIs whose first path segment is android_asset.
   */
  @Override public boolean canHandleRequest(Request request) {
    Uri uri = request.uri;
    return ("file".equals(uri.getScheme())
        && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0)));
  }

  @Override public RequestHandler.Result load(Request request, int i) throws IOException {
    // Assets are fetched on first load; the lock keeps concurrent first calls to one getAssets
    // call.
    if (c == null) {
      synchronized (b) {
        if (c == null) {
          c = a.getAssets();
        }
      }
    }
    okio.Source source = okio.Okio.source(c.open(j(request)));
    return new RequestHandler.Result(source, Picasso.LoadedFrom.DISK);
  }
}
