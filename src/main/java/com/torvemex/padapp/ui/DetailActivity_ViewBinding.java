/*
 * Connects DetailActivity's annotated fields and touch handlers to views in a layout, and
 * disconnects them again. The one-argument constructor searches the window's decor view, so the
 * activity's content view must already be set. Each required lookup throws with the quoted field
 * name if its id is missing or the view has the wrong type. unbind clears the fields and both
 * touch listeners, and it may run only once.
 */
package com.torvemex.padapp.ui;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvemex.padapp.R;

public class DetailActivity_ViewBinding implements Unbinder {
  private DetailActivity target;

  /**
   * The two button views are kept so unbind can remove their listeners after the target's fields
   * have been nulled.
   */
  private View buttonReturnView;

  private View buttonRefreshView;

  public DetailActivity_ViewBinding(DetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DetailActivity_ViewBinding(final DetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_return, "field '_buttonReturn' and method 'onButtonReturnTouch'");
    target._buttonReturn = Utils.castView(view, R.id.button_return, "field '_buttonReturn'", ImageButton.class);
    buttonReturnView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        target.onButtonReturnTouch(touchedView, event);
        // Returning true consumes every touch, so the button runs no click or pressed-state
        // handling of its own.
        return true;
      }
    });
    view = Utils.findRequiredView(source, R.id.button_refresh, "field '_buttonRefresh' and method 'onTouch'");
    target._buttonRefresh = Utils.castView(view, R.id.button_refresh, "field '_buttonRefresh'", ImageButton.class);
    buttonRefreshView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        target.onTouch(touchedView, event);
        return true;
      }
    });
    target._textViewTitle = Utils.findRequiredViewAsType(source, R.id.textView_title, "field '_textViewTitle'", TextView.class);
    target._webView = Utils.findRequiredViewAsType(source, R.id.webview, "field '_webView'", WebView.class);
  }

  @Override
  public void unbind() {
    DetailActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._buttonReturn = null;
    target._buttonRefresh = null;
    target._textViewTitle = null;
    target._webView = null;

    // Removing the listeners drops the anonymous classes that still hold the activity.
    buttonReturnView.setOnTouchListener(null);
    buttonReturnView = null;
    buttonRefreshView.setOnTouchListener(null);
    buttonRefreshView = null;
  }
}
