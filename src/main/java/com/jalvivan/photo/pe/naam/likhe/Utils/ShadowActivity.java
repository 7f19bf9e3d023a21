/*
 * Hosts a full-screen, non-cancelable dialog where the user sets a text shadow's offset and colour
 * on a preview, then returns the result to the calling activity. Starting values come from intent
 * extras. The two offset bars and the colour bar each rebuild the preview's shadow from shared
 * fields, and OK reads the values back from the preview itself. The activity sets no layout of its
 * own; the dialog supplies every view.
 */
package com.jalvivan.photo.pe.naam.likhe.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvivan.photo.pe.naam.likhe.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ShadowActivity extends Activity{

    TextView previewText;
    ImageView okButton, cancelButton;
    DiscreteSeekBar shadowXSeekBar,shadowYSeekBar;
    ColorPickerSeekBar shadowColorPicker;
    int shadowColor;
    /**
     * Shadow state shared by the three listeners; each one changes its own value and reapplies all
     * four.
     */
    int shadowDx = 0;
    int shadowDy = 0;
    /**
     * Fixed radius; no control changes it.
     */
    float shadowRadius = 1.5f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not cancelable, so back presses do not close it; only the two buttons end the activity.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.shadow_dialog);
        dialog.setCancelable(false);

        previewText = (TextView) dialog.findViewById(R.id.et_name);
        okButton = (ImageView) dialog.findViewById(R.id.iv_btnYes);
        cancelButton = (ImageView) dialog.findViewById(R.id.iv_btnNo);
        shadowXSeekBar = (DiscreteSeekBar) dialog.findViewById(R.id.shadowX);
        shadowYSeekBar = (DiscreteSeekBar) dialog.findViewById(R.id.shadowY);
        shadowColorPicker = (ColorPickerSeekBar) dialog.findViewById(R.id.shadowC);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read from the preview, so if no control was moved they are the ones
                // passed in through the extras; X, Y and radius go out as floats and the colour as
                // an int.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("shadowX",previewText.getShadowDx());
                returnIntent.putExtra("shadowY",previewText.getShadowDy());
                returnIntent.putExtra("shadowR",previewText.getShadowRadius());
                returnIntent.putExtra("shadowC",previewText.getShadowColor());
                setResult(RESULT_OK, returnIntent);
                dialog.dismiss();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code -2 is neither RESULT_OK nor RESULT_CANCELED, so the caller must
                // check for it by value.
                setResult(-2, new Intent());
                dialog.dismiss();
                finish();
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // An error here, such as a font file that cannot be loaded, is printed and skips the
            // remaining extras, but the dialog still opens; missing number extras read as 0.
            try {
                previewText.setText(extras.getString("text"));
                if (extras.getString("textfont") != null) previewText.setTypeface(Typeface.createFromFile(extras.getString("textfont")));
                previewText.setTextColor(extras.getInt("textcolor"));
                previewText.setTextSize(30);
                previewText.setShadowLayer(extras.getFloat("shadowR"), extras.getFloat("shadowX"), extras.getFloat("shadowY"), extras.getInt("shadowC"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        shadowColorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {

                // Only drags by the user change the colour.
                if (fromUser) {
                    shadowColor=color;
                    previewText.setShadowLayer(shadowRadius,shadowDx,shadowDy,shadowColor);

                }
            }

            @Override
            public void onColorStart(SeekBar seekBar) {

            }

            @Override
            public void onColorStop(SeekBar seekBar) {

            }
        });


        shadowXSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {


            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {


                // The bar value is shifted by 10, so 10 means no offset and 0 gives -10; unlike
                // the Y bar, this bar also reacts to changes the user did not make.
                shadowDx = value - 10;
                previewText.setShadowLayer(shadowRadius,shadowDx,shadowDy,shadowColor);
           }
        });


        shadowYSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {


            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if(fromUser) {
                    // Same shift as X: a value of 25 gives an offset of 15.
                    shadowDy = value - 10;
                    previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                }
            }
        });


        // Shown last, after every view is wired.
        dialog.show();


    }

}
