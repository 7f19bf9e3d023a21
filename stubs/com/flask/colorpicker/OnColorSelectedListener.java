// Stand-in for the QuadFlask colorpicker library (com.flask.colorpicker).
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
