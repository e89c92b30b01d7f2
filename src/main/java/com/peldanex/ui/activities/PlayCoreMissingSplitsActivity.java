package com.peldanex.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.peldanex.R;

/**
 * Shown instead of the app when it is not installed correctly (missing splits or native
 * libraries): tells the user so and closes.
 */
public class PlayCoreMissingSplitsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this, R.style.CustomDialogTheme)
                .setMessage(R.string.app_not_installed_correctly)
                .setPositiveButton(R.string.okay, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}
