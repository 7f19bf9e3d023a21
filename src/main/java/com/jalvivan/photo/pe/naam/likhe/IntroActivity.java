/*
 * Shows two intro slides. When started with CALLER "HELP", Skip or Done only closes the screen.
 * Otherwise it records in AppDataManager that the first launch is over and opens MainActivity.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvivan.photo.pe.naam.likhe.Utils.AppDataManager;
import com.github.paolorotolo.appintro.AppIntro2;

public class IntroActivity extends AppIntro2 {

    boolean fromHelp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callers must pass a CALLER extra: getStringExtra returns null when it is absent, and
        // equals would then throw.
        if (getIntent().getStringExtra("CALLER").equals("HELP"))
        {
            fromHelp = true;
        }
        else {
            fromHelp = false;
        }

        addSlide(new IntroSlideOne());
        addSlide(new IntroSlideTwo());


        // Hide the Skip button.
        showSkipButton(false);
        // The progress (next/done) button stays enabled, so Done is the way out while Skip is
        // hidden.
        setProgressButtonEnabled(true);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        if (!fromHelp)
        {
            // The shared AppDataManager is initialised with this context before the flag is
            // written, and only on the first-run path.
            AppDataManager.getInstance().init(this);
            AppDataManager.getInstance().setFirstLaunch(false);

            //Navigate to the home screen
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        if (!fromHelp)
        {
            AppDataManager.getInstance().init(this);
            AppDataManager.getInstance().setFirstLaunch(false);

            //Navigate to the home screen
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
