/*
 * Shows a small two-button confirmation dialog with a bold, underlined title and plain message
 * text.
 */
package ru.obvador.foreman.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ru.obvador.foreman.R;

public class CustomDialogUI {
        Dialog dialog;

        /**
         * The dialog cannot be cancelled, so only Close or Ok dismiss it. Ok dismisses first and
         * then runs task inside its click handler, so task must not be null. Each call replaces
         * the stored dialog.
         */
        public void dialog(final Context c, String title, String message, final Runnable task) {
            dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(false);
            final TextView mess = dialog.findViewById(R.id.message);
            TextView ttl = dialog.findViewById(R.id.title);
            Button close = dialog.findViewById(R.id.cancel);
            Button ok = dialog.findViewById(R.id.ok);
            ttl.setText(bold(title));
            mess.setText(message);
            dialog.show();
            close.setText(bold("Close"));
            ok.setText(bold("Ok"));
            close.setOnClickListener(v -> {
                dialog.dismiss();
            });
            ok.setOnClickListener(v -> {
                dialog.dismiss();
                task.run();
            });
        }
        /**
         * Applies a bold span and an underline span over the whole text, from index 0 to its
         * length, both with flags 0.
         */
        public SpannableString bold(String txt){
            SpannableString spanString = new SpannableString(txt);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spanString.setSpan(boldSpan, 0, spanString.length(), 0);
            UnderlineSpan underSpan = new UnderlineSpan();
            spanString.setSpan(underSpan, 0, spanString.length(), 0);
          return spanString;
        }
}
