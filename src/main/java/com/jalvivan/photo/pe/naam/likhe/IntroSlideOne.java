/*
 * Supplies the first intro slide's view by inflating R.layout.intro_slide_one, passing false so
 * the fragment manager, not the inflater, adds it to container.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Slide one of the intro. */
public class IntroSlideOne extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_slide_one, container, false);
    }
}
