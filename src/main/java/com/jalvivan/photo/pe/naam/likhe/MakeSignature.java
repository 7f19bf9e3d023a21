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

import com.b.a.c_2;
import com.b.a.e;
import com.b.a.a.a_2;
import com.b.a.a.b_2;
import com.jalvivan.photo.pe.naam.likhe.Utils.FileUtils;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.github.gcacace.signaturepad.views.SignaturePad;

/**
 * Signature drawing screen. Results use custom codes, -2 after done and -3 after cancel, so
 * callers must test these values rather than RESULT_OK.
 */
public class MakeSignature extends AppCompatActivity {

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
                    AppConstants.previewBitmap = FileUtils.convertBitmap(signaturePad.getTransparentSignatureBitmap());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent signintent = new Intent();
                setResult(-2, signintent);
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
                signaturePad.a();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // return to previous
                Intent signintent = new Intent();
                setResult(-3, signintent);
                finish();
            }
        });
    }

    /**
     * Only the listener given with the "ok" label changes the pen color. The "cancel" listener
     * does nothing, so the pen keeps its color.
     */
    private void showColorDialog(){
        // build the color picker dialog; the chosen color becomes the pen color
        b_2 mColorPickerBuilder = b_2.a(MakeSignature.this,
                R.style.MyDialogTheme);
        mColorPickerBuilder.a("Choose color")
                .a(Color.WHITE)
                .a(c_2.a_2.FLOWER)
                .b(12)
                .a(new e() {
                    @Override
                    public void a(int color) {
                    }
                })
                .a("ok", new a_2() {
                    @Override
                    public void a(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        signaturePad.setPenColor(selectedColor);
                    }

                })
                .a("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .a()
                .show();
    }
}
