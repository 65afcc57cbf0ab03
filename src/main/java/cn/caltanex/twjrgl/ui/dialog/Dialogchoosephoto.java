/*
 * Shows a dialog with three tappable views (take photo, pick from album, close) and hands each tap
 * to an abstract callback that a subclass supplies. onCreate inflates the layout, makes this
 * dialog the click listener for all three views, and then places the window using the host
 * activity's display metrics.
 */
package cn.caltanex.twjrgl.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.caltanex.twjrgl.R;

public abstract class Dialogchoosephoto extends Dialog implements
        android.view.View.OnClickListener {


    /**
     * The host activity, used here only to reach its window manager.
     */
    private Activity activity;

    public Dialogchoosephoto(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private LinearLayout btnPickByTake;
    private LinearLayout btnPickBySelect;

    private Button button;

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takephoto_dialog);
        btnPickByTake = findViewById(R.id.flt_take_photo_upload);
        btnPickBySelect = findViewById(R.id.flt_amble_upload);
        button = findViewById(R.id.close);


        btnPickBySelect.setOnClickListener(this);
        btnPickByTake.setOnClickListener(this);
        button.setOnClickListener(this);
        // The platform Dialog makes itself cancelable again when touch-outside cancel is enabled,
        // so after this pair the dialog can still be cancelled.
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        setViewLocation();
    }

    /**
     * Pins the window to the top at full width and content height, stores the display's pixel
     * width and height as the x and y offsets, and then pushes the edited attributes through
     * onWindowAttributesChanged.
     */
    private void setViewLocation(){
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int y = dm.heightPixels;
        int x = dm.widthPixels;
        android.view.Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = x;
        lp.y = y;
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(lp);
    }

    @Override
    public void onClick(View view) {
        // Each case runs its callback before cancel(), so the callback runs while the dialog is
        // still showing; clicks from any other view id are ignored.
        switch (view.getId()){
            case R.id.flt_amble_upload:
                btnPickBySelect();
                cancel();
                break;
            case R.id.flt_take_photo_upload:
                btnPickByTake();
                cancel();
                break;
            case R.id.close:
                btnclose();
                cancel();
                break;
        }
    }

    public abstract void btnPickBySelect();

    public abstract void btnPickByTake();

    public abstract void btnclose();
}
