/*
 * Builds and shows a confirmation dialog as soon as it is constructed; confirming asks
 * MainActivity to deactivate device administration, and cancelling just closes the dialog. The
 * context must be a MainActivity, because the constructor casts it and the confirm button calls
 * back into it, and MainActivity's static typefaces are applied to the buttons and title.
 */
package com.bravoria.assistive.touch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravoria.assistive.touch.MainActivity;
import com.bravoria.assistive.touch.R;

public class DeactivateDialog {

    private Dialog dialog;
    private MainActivity activity;

    public DeactivateDialog(Context context) {
        activity = (MainActivity) context;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_deactive);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Any exception from show() is caught and ignored, so the views below are still looked up
        // and wired.
        try {
            dialog.show();
        } catch (Exception e) {

        }

        TextView btCancel = dialog.findViewById(R.id.btCancel);
        TextView btOK = dialog.findViewById(R.id.btOK);

        btOK.setTypeface(MainActivity.mediumTypeface);
        btCancel.setTypeface(MainActivity.mediumTypeface);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(MainActivity.regularTypeface);

        btCancel.setOnClickListener(new CancelClickListener());
        btOK.setOnClickListener(new ConfirmClickListener());

    }

    class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    }

    class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The activity call runs first, and the dialog closes only after it returns.
            activity.deactivateDeviceAdmin();
            dialog.dismiss();
        }
    }
}
