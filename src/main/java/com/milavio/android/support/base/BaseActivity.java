/*
 * Gives each screen shared helpers: short toasts, one reused blocking progress dialog, and an Up
 * arrow that finishes the screen. The dialog is created on first use and dismissed again in
 * onDestroy. A screen can therefore call show and dismiss in any order without tracking the dialog
 * itself.
 */
package com.milavio.android.support.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

/**
 * Base of every screen: toasts, one progress dialog, the Up arrow, and getters that let Kotlin
 * callers write both {@code activity} and {@code getActivity()}.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;

    /**
     * Binds the views; each screen calls it itself after setContentView.
     */
    public abstract void initViews();

    /**
     * Empty default, so a screen can pass itself as a click listener and override this only if it
     * handles clicks.
     */
    @Override
    public void onClick(View v) {
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void toast(@StringRes int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so back presses and outside touches leave it showing until
            // dismissProgressDialog runs.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was created yet or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the Up arrow; pressing it closes the screen.
     */
    public void displayHomeAsUpEnabled() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the screen is torn down, so a dialog that is still showing does not
        // outlive its activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }
}
