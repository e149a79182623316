/*
 * Stand-in for the legacy-forks repackaging of SweetAlertDialog, written for this project.
 * Only the (Context) constructor: everything the app calls (setConfirmText, show, title and
 * content text, setConfirmClickListener) is inherited from the served
 * cn.pedant.SweetAlert.SweetAlertDialog (com.github.f0ris.sweetalert:library:1.6.2).
 */
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.content.Context;

public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    public SweetAlertDialog(Context context) {
        super(context);
    }
}
