/*
 * Binds SplashActivity's version TextView by resource id for ButterKnife.bind and clears it on
 * unbind. The one-argument constructor searches the window's decor view, and calling unbind a
 * second time throws because target is already null.
 */
package com.torvemex.padapp.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvemex.padapp.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.textViewMyVersion = Utils.findRequiredViewAsType(source, R.id.textview_my_version, "field 'textViewMyVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewMyVersion = null;
  }
}
