/*
 * Shows one of three rating-prompt dialogs, chosen by rateType, and stores each button choice as
 * an integer under the "PREFF_RATE_STATUS_NEW" preference. Type -1 asks a first question whose
 * answers open a type 0 or a type 3 dialog. Type 0 offers rating, declining or a reminder, and
 * rating opens a market page. Type 3 offers declining or sending feedback by email. Every button
 * writes its value and then dismisses its dialog; any other rateType leaves the dialog without
 * content.
 */
package com.peldanex.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.peldanex.R;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.util.Utils;

public class RateAppView extends Dialog implements View.OnClickListener {


    /**
     * rateType picks the layout: -1 and 3 share popup_user_feedback with different texts, while 0
     * uses popup_rate_app.
     */
    public RateAppView(final Context context, int rateType) {
        super(context);
        // The title feature must be requested before setContentView, because a Dialog's window
        // features have to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (rateType == -1) {
            setContentView(R.layout.popup_user_feedback);
            TextView mQuestion = (TextView) findViewById(R.id.txt_question);
            Button mBtn1 = (Button) findViewById(R.id.btn_not_ok);
            Button mBtn2 = (Button) findViewById(R.id.btn_ok);
            mQuestion.setText(context.getResources().getString(R.string.rate_app_text_1));
            mBtn1.setText(context.getResources().getString(R.string.no));
            mBtn2.setText(context.getResources().getString(R.string.yes));
            mBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The next dialog is shown before this one is dismissed, and the stored value
                    // matches the type that was opened: 0 here, and 3 for the "no" answer.
                    new RateAppView(context, 0).show();
                    DeviceResourceManager.writeToPreferences(context, "PREFF_RATE_STATUS_NEW", 0);
                    dismiss();
                }
            });
            mBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    new RateAppView(context, 3).show();
                    DeviceResourceManager.writeToPreferences(context, "PREFF_RATE_STATUS_NEW", 3);
                    dismiss();
                }
            });
        } else if (rateType == 0) {
            setContentView(R.layout.popup_rate_app);
            Button mRemindLaterBtn = (Button) findViewById(R.id.popup_remind_later_button);
            Button mNoThanksBtn = (Button) findViewById(R.id.popup_no_thanks_button);
            Button mRateBtn = (Button) findViewById(R.id.popup_rate_button);
            mRemindLaterBtn.setText(context.getResources().getString(R.string.remind_me_later));
            mNoThanksBtn.setText(context.getResources().getString(R.string.no_thanks));
            mRateBtn.setText(context.getResources().getString(R.string.rate_now));
            mRateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Type 0 stores 1 for rate, 2 for no thanks and 6 for remind later; this value
                    // is written before the market activity starts, so the choice is kept even if
                    // the launch fails.
                    DeviceResourceManager.writeToPreferences(context, "PREFF_RATE_STATUS_NEW", 1);
                    try {
                        context.startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=wobble.photoanimator.videomaker.loop.motion")));
                    } catch (Exception e) {
                        // A failed launch, such as when no app handles the market URI, is only
                        // logged, and the dialog still closes.
                        e.printStackTrace();
                    }
                    dismiss();
                }
            });
            mNoThanksBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceResourceManager.writeToPreferences(context, "PREFF_RATE_STATUS_NEW", 2);
                    dismiss();
                }
            });
            mRemindLaterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceResourceManager.writeToPreferences(context, "PREFF_RATE_STATUS_NEW", 6);
                    dismiss();
                }
            });
        } else if (rateType == 3) {
            setContentView(R.layout.popup_user_feedback);
            TextView mQuestion = (TextView) findViewById(R.id.txt_question);
            Button mBtn1 = (Button) findViewById(R.id.btn_not_ok);
            Button mBtn2 = (Button) findViewById(R.id.btn_ok);
            mQuestion.setText(context.getResources().getString(R.string.rate_app_text_3));
            mBtn1.setText(context.getResources().getString(R.string.no_thanks));
            mBtn2.setText(context.getResources().getString(R.string.send_feedback));
            // The no-thanks button uses the dialog's own onClick, which stores 5.
            mBtn1.setOnClickListener(this);
            mBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Feedback stores 4, then composes a mailto message whose body starts with the
                    // device name, OS version and app version in parentheses, followed by two line
                    // breaks.
                    DeviceResourceManager.writeToPreferences(context, "PREFF_RATE_STATUS_NEW", 4);
                    Uri uri=Uri.parse( "mailto:feedback@mail.example" );
                    Intent intent=new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Wobble Feedback - Android");
                    intent.putExtra(Intent.EXTRA_TEXT, "(" + Utils.getDeviceName(context) + "/ " + Utils.getOsVersion(context) + "/ " + Utils.getVersionName(context) + ")\n\n");
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The context comes from the clicked view, because the constructor's context is not kept
        // in a field.
        DeviceResourceManager.writeToPreferences(v.getContext(), "PREFF_RATE_STATUS_NEW", 5);
        dismiss();
    }

}
