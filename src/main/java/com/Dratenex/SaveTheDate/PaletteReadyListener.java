/*
 * Receives a generated Palette, either on its own or together with a view and an int position.
 */
package com.Dratenex.SaveTheDate;

import android.support.v7.graphics.Palette;
import android.view.View;

public interface PaletteReadyListener {
    void onPaletteReady(Palette palette);
    void onPaletteReady(Palette palette, View view, int position);
}
