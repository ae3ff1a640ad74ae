/*
 * Edit text that blocks pasting and text selection. Paste and paste-as-plain-text menu items are
 * swallowed, every selection change moves the cursor back to the end, suggestions are turned off,
 * and getSelectionStart reports -1 to any call stack that contains a method named canPaste. Two
 * nested helpers can be attached separately: an action-mode callback that refuses to create a
 * mode, and a touch listener that eats quick repeated taps and all drags.
 */
package com.melretia.vhlite.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

    public static final int NO_FLAG = 0;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns false for both paste ids without calling super, so nothing is inserted; every other
     * id goes through the normal handling.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = false;
        if (id == android.R.id.paste) {
            return false;
        } else if (id == android.R.id.pasteAsPlainText) {
            return false;
        } else {
            if (!consumed) {
                consumed = super.onTextContextMenuItem(id);
            }
            return consumed;
        }

    }


    /**
     * Puts the cursor at the end after any selection change, so a range of text never stays
     * selected.
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        this.setSelection(length());
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }


    /**
     * Returning false from onCreateActionMode makes the platform abort the action mode, so no
     * selection or copy toolbar appears for a view that uses this callback.
     */
    public class ActionModeCallbackInterceptor implements ActionMode.Callback {
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }



        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }


        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }


        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    /**
     * Consumes double taps and every ACTION_MOVE. Other actions reach the return false.
     */
    public class BlockContextMenuTouchListener implements
            OnTouchListener {
        /**
         * Time of the first recorded ACTION_DOWN, or 0 when no tap is pending.
         */
        public long lastTapTime = 0;



        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                long thisTime = System.currentTimeMillis();
                // Trace: a down at 1000 ms records 1000; a down at 1020 ms is within 30 ms, so it
                // is consumed and 1000 is kept; a down at 1100 ms is not, so lastTapTime resets to
                // 0 and the next down records its time afresh.
                if (lastTapTime != 0 && (thisTime - lastTapTime < 30)) {
                    return true;
                } else {
                    if (lastTapTime == 0) {
                        lastTapTime = thisTime;
                    } else {
                        lastTapTime = 0;
                    }
                }
                return false;

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
            return false;
        }
    }

    @Override
    public int getSelectionStart() {
        // Walks the current thread's stack on every call. When a frame named canPaste is found the
        // start is reported as -1, so that check sees no valid cursor position.
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement ste : stack) {
            if ("canPaste".equals(ste.getMethodName())) {
                return -1;
            }
        }

        return super.getSelectionStart();
    }

}
