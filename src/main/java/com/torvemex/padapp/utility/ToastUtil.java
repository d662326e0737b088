/*
 * Shows short text toasts and long toasts with an image, keeping one Toast of each kind in static
 * fields. Repeated calls replace the content of the existing toast instead of queuing new ones.
 * The image toast's layout is built once and reused.
 */
package com.torvemex.padapp.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;
    private static Toast toastWithImage;
    private static ImageView toastImageView;
    private static TextView toastTextView;
    private static LinearLayout toastLayout;

    public static void showToast(Context context, String text) {
        // The toast outlives the screen that shows it, so it keeps the application context.
        context = context.getApplicationContext();
        // Only the first call creates the toast; later calls change its text, so rapid calls
        // update one toast instead of stacking several.
        if (null == toast) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void showToastWithImage(Context context, String text, Drawable drawable) {
        context = context.getApplicationContext();
        // Built once with a long duration; later calls reuse it.
        if (null == toastWithImage) {
            toastWithImage = new Toast(context);
            toastWithImage.setDuration(Toast.LENGTH_LONG);
        }
        if (null == toastImageView) {
            toastImageView = new ImageView(context);
        }
        toastImageView.setImageDrawable(drawable);
        if (null == toastTextView) {
            toastTextView = new TextView(context);
        }
        toastTextView.setText(text);
        // The layout holds the image then the text and is attached only on first build; later
        // calls change only the drawable and text inside it.
        if (null == toastLayout) {
            toastLayout = new LinearLayout(context);
            toastLayout.setGravity(Gravity.CENTER_VERTICAL);
            toastLayout.setBackgroundColor(0xFF101010);
            toastLayout.addView(toastImageView);
            toastLayout.addView(toastTextView);

            toastWithImage.setView(toastLayout);
        }
        toastWithImage.show();
    }
}
