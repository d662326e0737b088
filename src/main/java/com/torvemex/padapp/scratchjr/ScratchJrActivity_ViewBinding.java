/*
 * Binds a ScratchJrActivity's return button. It finds the view by id inside a source view, stores
 * it in the activity's field, and passes every touch on it to the activity's handler. unbind
 * undoes this once.
 */
package com.torvemex.padapp.scratchjr;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvemex.padapp.R;

public class ScratchJrActivity_ViewBinding implements Unbinder {
  private ScratchJrActivity target;

  private View buttonReturnView;

  public ScratchJrActivity_ViewBinding(ScratchJrActivity target) {
    // The window's decor view is used as the source, so the button is searched for in the
    // activity's whole layout.
    this(target, target.getWindow().getDecorView());
  }

  public ScratchJrActivity_ViewBinding(final ScratchJrActivity target, View source) {
    this.target = target;

    View view;
    // The description string labels the field and method in the error raised when the id is not
    // found.
    view = Utils.findRequiredView(source, R.id.button_return, "field '_buttonReturn' and method 'onButtonReturnTouch'");
    target._buttonReturn = Utils.castView(view, R.id.button_return, "field '_buttonReturn'", ImageButton.class);
    buttonReturnView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        target.onButtonReturnTouch(touchedView, event);
        // Returning true consumes each touch, so the button's own click and pressed-state handling
        // never runs.
        return true;
      }
    });
  }

  @Override
  public void unbind() {
    ScratchJrActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw instead of running twice.
    this.target = null;

    target._buttonReturn = null;

    // Removing the listener drops the view's reference to the anonymous class, which holds the
    // activity.
    buttonReturnView.setOnTouchListener(null);
    buttonReturnView = null;
  }
}
