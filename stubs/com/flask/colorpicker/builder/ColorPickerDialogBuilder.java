// Replacement for the com.flask.colorpicker library (not served here): a small working colour picker.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

import java.util.Locale;

/**
 * Builds an AlertDialog holding a ColorPickerView above a hex EditText (#AARRGGBB). Touching the
 * wheel or typing a valid colour picks it and calls both listeners.
 */
public class ColorPickerDialogBuilder {

    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    private int density = 10;
    private Integer editTextColor;
    private OnColorSelectedListener onColorSelectedListener;
    private OnColorChangedListener onColorChangedListener;
    private String positiveText;
    private ColorPickerClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** Only the flower wheel exists, so there is nothing to choose. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /** Number of rings of circles in the wheel, the centre included. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        this.editTextColor = color;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.onColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final ColorPickerView picker = new ColorPickerView(context);
        picker.setDensity(density);
        picker.setSelectedColor(initialColor);

        // The hex field is always shown here and there are no lightness or alpha sliders; the
        // library shows its colour EditText only after showColorEdit(true) and shows both sliders
        // by default.
        EditText hexField = new EditText(context);
        hexField.setSingleLine(true);
        hexField.setHint("#AARRGGBB");
        if (editTextColor != null) {
            hexField.setTextColor(editTextColor);
        }
        hexField.setText(toHex(initialColor));

        Link link = new Link(picker, hexField);
        picker.setOnColorSelectedListener(link);
        hexField.addTextChangedListener(link);

        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(picker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(hexField, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(layout);
        if (title != null) {
            builder.setTitle(title);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        int selected = picker.getSelectedColor();
                        positiveListener.onClick(dialog, selected, new Integer[]{selected});
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    private static String toHex(int color) {
        return String.format(Locale.ROOT, "#%08X", color);
    }

    private void tellListeners(int color) {
        if (onColorSelectedListener != null) {
            onColorSelectedListener.onColorSelected(color);
        }
        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(color);
        }
    }

    /** Keeps the wheel and the hex field showing the same colour. */
    private class Link implements OnColorSelectedListener, TextWatcher {
        private final ColorPickerView picker;
        private final EditText hexField;
        private boolean writingHex;

        Link(ColorPickerView picker, EditText hexField) {
            this.picker = picker;
            this.hexField = hexField;
        }

        /** A touch on the wheel. */
        @Override
        public void onColorSelected(int selectedColor) {
            writingHex = true;
            hexField.setText(toHex(selectedColor));
            hexField.setSelection(hexField.length());
            writingHex = false;
            tellListeners(selectedColor);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /** Typing: a valid colour is picked, anything else is ignored. */
        @Override
        public void afterTextChanged(Editable s) {
            if (writingHex) {
                return;
            }
            String text = s.toString().trim();
            if (text.isEmpty()) {
                return;
            }
            int color;
            try {
                color = Color.parseColor(text);
            } catch (IllegalArgumentException e) {
                return;
            }
            picker.setSelectedColor(color);
            tellListeners(color);
        }
    }
}
