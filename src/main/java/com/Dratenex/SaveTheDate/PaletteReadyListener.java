package com.Dratenex.SaveTheDate;

import android.support.v7.d.b;
import android.view.View;

public interface PaletteReadyListener {
    void onPaletteReady(b palette);
    void onPaletteReady(b palette, View view, int position);
}
