// Replacement for the com.flask.colorpicker library (not served here): told of each colour change.
package com.flask.colorpicker;

public interface OnColorChangedListener {

    void onColorChanged(int selectedColor);
}
