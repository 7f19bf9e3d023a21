/*
 * Signature drawing screen built on a SignaturePad. Done crops the transparent signature bitmap to
 * its drawn pixels, stores it in the static AppConstants.previewBitmap and finishes with result
 * code -2. Cancel finishes with -3, clear wipes the pad, and the pen colour button opens a
 * colour-wheel dialog whose OK sets the pen colour. The caller tells Done from Cancel by result
 * code alone, since the result intents carry no data.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.jalvivan.photo.pe.naam.likhe.Utils.FileUtils;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.github.gcacace.signaturepad.views.SignaturePad;

public class MakeSignature extends AppCompatActivity {

    /**
     * Image views used as the four toolbar buttons.
     */
    ImageView
            doneButton,
            penColorButton,
            clearButton,
            cancelButton;

    SignaturePad signaturePad;
    RelativeLayout canvas;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makesignature); //layout xml (content view)

        doneButton  = (ImageView) findViewById(R.id.iv_done);
        penColorButton  = (ImageView) findViewById(R.id.iv_pencolor);
        clearButton  = (ImageView) findViewById(R.id.iv_clear);
        cancelButton  = (ImageView) findViewById(R.id.iv_cancel);
        canvas  = (RelativeLayout) findViewById(R.id.canvas);

        signaturePad = (SignaturePad) findViewById(R.id.signature_pad);



        // now lets draw with finger
        Toast.makeText(this, "Draw with your finger to sign", Toast.LENGTH_SHORT).show();

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // return to previous
                try {
                    // The bitmap is handed back through the static AppConstants.previewBitmap, not the
                    // result intent, which stays empty.
                    AppConstants.previewBitmap = FileUtils.cropToDrawnPixels(signaturePad.getTransparentSignatureBitmap());
                } catch (Exception e) {
                    // If cropping throws, previewBitmap keeps whatever value it had before, and
                    // the screen still finishes with -2.
                    e.printStackTrace();
                }

                // -2 and -3 are custom codes, distinct from RESULT_OK (-1) and RESULT_CANCELED
                // (0).
                setResult(-2, new Intent());
                finish();
            }
        });

        penColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show color picker dialog
                showColorDialog();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the strokes are cleared; the pen colour chosen earlier stays.
                signaturePad.clear();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // return to previous
                setResult(-3, new Intent());
                finish();
            }
        });
    }

    /**
     * The picker starts at white, uses the flower wheel and density 12. Only the OK button changes
     * the pen; selections made while dragging and the cancel button have no effect.
     */
    private void showColorDialog(){
        // build the color picker dialog; the chosen color becomes the pen color
        ColorPickerDialogBuilder mColorPickerBuilder = ColorPickerDialogBuilder.with(MakeSignature.this,
                R.style.MyDialogTheme);
        mColorPickerBuilder.setTitle("Choose color")
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // selectedColor is the packed ARGB int from the picker, passed straight to
                        // the pad.
                        signaturePad.setPenColor(selectedColor);
                    }

                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }
}
