/*
 * Drives an on-screen KeyboardView inside an activity in place of the system soft keyboard. The
 * constructor loads the first layout into the view and attaches one shared action listener.
 * registerEditText then wires each field so that focus, clicks and touches show this view and keep
 * the system keyboard closed. Key presses reach onKey, which either edits the text of the plain
 * EditText that has focus at that moment or swaps the layout in place. The constructor must run
 * before registerEditText, show or hide, since they all use keyboardView.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CustomKeyboard {

    /**
     * Looked up once in the constructor; every show, hide and layout switch acts on this same
     * view.
     */
    private KeyboardView keyboardView;
    private Activity activity;

    public CustomKeyboard(Activity activity, int viewId, int keyboardResId) {
        this.activity = activity;

        // findViewById needs the activity's content view to be set already; otherwise setKeyboard
        // below fails on null.
        keyboardView = (KeyboardView) activity.findViewById(viewId);
        Keyboard keyboard = new Keyboard(activity, keyboardResId);

        keyboardView.setKeyboard(keyboard);

        // Key preview popups are turned off on the view, so the setting carries over when the
        // layout is switched later.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyActionListener);

        // Keeps the system keyboard hidden for this window so it does not cover the custom one.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public boolean isShowing() {
            return (keyboardView.getVisibility() == View.VISIBLE);
    }

    /**
     * When a view is passed, its window token is used to close any system keyboard open for it; a
     * null view only makes the custom keyboard visible.
     */
    public void show(View v) {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);

        if(v != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Holds the layout last chosen by a switch key in onKey; the constructor's first layout is a
     * local and is not kept here.
     */
    private Keyboard keyboard;

    /**
     * GONE rather than INVISIBLE, so the keyboard gives up its layout space; disabling it stops
     * key input while hidden.
     */
    public void hide() {
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
    }

    /**
     * Call once per field, after the constructor; the field is found in the activity by id.
     */
    public void registerEditText(int resId) {
        EditText edittext = (EditText) activity.findViewById(resId);

        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus decides visibility, so moving between two registered fields hides the
                // keyboard and then shows it again.
                if (hasFocus) {
                    show(v);
                } else {
                    hide();
                }
            }
        });

        // A click on a field that already has focus causes no focus change, so this listener is
        // what reopens the keyboard after the done key closed it.
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(v);
            }
        });

        edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the input type is TYPE_NULL, the field still takes focus and moves its
                // cursor but does not ask for the system keyboard; the old type is restored right
                // after, so the field keeps its own text rules.
                EditText edittext = (EditText) v;
                int inType = edittext.getInputType();        // Backup the input type
                edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
                edittext.onTouchEvent(event); // Let the EditText handle the touch
                edittext.setInputType(inType);
                // Returning true consumes the touch, so no other touch handling runs for the
                // field.
                return true;
            }
        });


        // ORs in the no-suggestions flag, keeping the field's other type flags.
        edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * One listener is shared by every layout; each layout switch below sets it on the view again.
     */
    private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            View focusCurrent = activity.getWindow().getCurrentFocus();
            // Compares the exact class, so only a focused view whose class is EditText itself is
            // edited; subclasses and other views ignore the key.
            if( focusCurrent==null || focusCurrent.getClass()!=EditText.class ) return;
            EditText edittext = (EditText) focusCurrent;
            Editable editable = edittext.getText();
            // Insertions and deletion use only the selection start; a selected range is not
            // replaced.
            int start = edittext.getSelectionStart();
            switch (primaryCode) {
                case Keyboard.KEYCODE_DELETE:
                    // Removes the one char before the cursor; at position 0 nothing happens.
                    if (editable != null && start > 0) {
                        editable.delete(start - 1, start);
                    }
                    break;
                // The negative codes below, apart from the new-line code, swap the layout: a new
                // Keyboard is built from an XML resource, set on the same view, and the listener
                // is attached again.
                case -456: // qwerty
                    keyboard = new Keyboard(activity, R.xml.qwerty);
                    keyboardView .setKeyboard(keyboard);
                    keyboardView.setOnKeyboardActionListener(this);
                    break;
                case -789: // kshatra
                    keyboard = new Keyboard(activity, R.xml.kshatra);
                    keyboardView .setKeyboard(keyboard);
                    keyboardView.setOnKeyboardActionListener(this);
                    break;
                case -1947: // new line
                    editable.insert(start, "\n");
                    break;
                case -123: // Hindi numbers
                    keyboard = new Keyboard(activity, R.xml.hindi_number);
                    keyboardView .setKeyboard(keyboard);
                    keyboardView.setOnKeyboardActionListener(this);
                    break;
                case -1234: // English numbers
                    keyboard = new Keyboard(activity, R.xml.english_number);
                    keyboardView .setKeyboard(keyboard);
                    keyboardView.setOnKeyboardActionListener(this);
                    break;
                case 1: // क्ष
                    // Cases 1 to 19 each insert a fixed three-char string, as labelled, at the
                    // cursor in one step.
                    editable.insert(start, "\u0915\u094D\u0937");
                    break;

                case 2: // त्र
                    editable.insert(start, "\u0924\u094D\u0930");
                    break;
                case 3: // ज्ञ
                    editable.insert(start, "\u091C\u094D\u091E");
                    break;
                case 4: // श्र
                    editable.insert(start, "\u0936\u094D\u0930");
                    break;
                case 5: // क्र
                    editable.insert(start, "\u0915\u094D\u0930");
                    break;
                case 6: // द्र
                    editable.insert(start, "\u0926\u094D\u0930");
                    break;
                case 7: // प्र
                    editable.insert(start, "\u092A\u094D\u0930");
                    break;
                case 8: // ट्र
                    editable.insert(start, "\u091F\u094D\u0930");
                    break;
                case 9: // क्त
                    editable.insert(start, "\u0915\u094D\u0924");
                    break;
                case 10: // स्थ
                    editable.insert(start, "\u0938\u094D\u0925");
                    break;
                case 11: // स्त
                    editable.insert(start, "\u0938\u094D\u0924");
                    break;
                case 12: // स्ट
                    editable.insert(start, "\u0938\u094D\u091F");
                    break;
                case 13: // स्व
                    editable.insert(start, "\u0938\u094D\u0935");
                    break;
                case 14: // व्य
                    editable.insert(start, "\u0935\u094D\u092F");
                    break;
                case 15: // ध्य
                    editable.insert(start, "\u0927\u094D\u092F");
                    break;
                case 16: // न्य
                    editable.insert(start, "\u0928\u094D\u092F");
                    break;
                case 17: // न्ह
                    editable.insert(start, "\u0928\u094D\u0939");
                    break;
                case 18: // र्म
                    editable.insert(start, "\u0930\u094D\u092E");
                    break;
                case 19: // र्य
                    editable.insert(start, "\u0930\u094D\u092F");
                    break;
                // Done hides the keyboard but leaves focus on the field.
                case Keyboard.KEYCODE_DONE:
                    hide();
                    break;
                default:

                    // Every other code is logged and then inserted as a single char, so the code
                    // is taken as a UTF-16 value: code 65 inserts 'A'. A code above 0xFFFF keeps
                    // only its low 16 bits after the cast.
                    Log.e("character hex value ", primaryCode+""); // character code
                    char code = (char) primaryCode;
                    editable.insert(start, String.valueOf(code));
                    break;
            }
        }

        // The remaining callbacks are required by the interface and do nothing, so text sent
        // through onText is ignored.
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
    };

}
