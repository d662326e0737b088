/*
 * Assigns HomeActivity's two annotated view fields from a layout and clears them on unbind,
 * attaching no listeners. The one-argument constructor searches the window's decor view, so
 * setContentView must have run first. Each lookup throws if the id is missing or the view has the
 * wrong type, and a second unbind throws IllegalStateException.
 */
package com.torvemex.padapp.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvemex.padapp.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target._webView = Utils.findRequiredViewAsType(source, R.id.webview, "field '_webView'", WebView.class);
    target._frameLayoutStatusbar = Utils.findRequiredViewAsType(source, R.id.frame_layout_statusbar, "field '_frameLayoutStatusbar'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._webView = null;
    target._frameLayoutStatusbar = null;
  }
}
