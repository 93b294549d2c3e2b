// Replacement for the com.flask.colorpicker library (not served here): told of each colour picked.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
