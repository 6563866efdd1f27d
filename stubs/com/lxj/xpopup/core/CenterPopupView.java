/*
 * Stand-in for XPopup's CenterPopupView (com.lxj.xpopup), which Maven Central does not serve: only
 * the members this app calls. show() may be called from any thread: on the main thread it lays a
 * dimmed overlay over the activity's content with the popup's layout centred in it, runs
 * initPopupContent() once and takes the key focus. dismiss() removes it.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class CenterPopupView extends FrameLayout {
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean created;

    public CenterPopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    protected void initPopupContent() {
    }

    public CenterPopupView show() {
        mainHandler.post(() -> {
            if (!created) {
                created = true;
                setBackgroundColor(0x99000000);
                setFocusable(true);
                setFocusableInTouchMode(true);
                setOnClickListener(v -> {
                    if (dismissOnTouchOutside) dismiss();
                });
                View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
                ((LayoutParams) content.getLayoutParams()).gravity = Gravity.CENTER;
                content.setClickable(true);
                addView(content);
                initPopupContent();
            }
            if (getParent() == null) {
                ViewGroup root = ((Activity) getContext()).findViewById(android.R.id.content);
                root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            requestFocus();
        });
        return this;
    }

    public void dismiss() {
        mainHandler.post(() -> {
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dismissOnBackPressed) dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
