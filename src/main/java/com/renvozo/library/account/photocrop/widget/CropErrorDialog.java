/*
 * Builds the dialog the crop screen shows when a picture can't be loaded: a fixed layout whose
 * confirm button dismisses it.
 */
package com.renvozo.library.account.photocrop.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renvozo.library.account.R;
import com.renvozo.library.account.widget.AccountSdkScreenWidthDialog;

public class CropErrorDialog extends AccountSdkScreenWidthDialog {
	public CropErrorDialog(Context context, int id) {
		super(context, id);
	}

	/**
	 * Both flags stay true because nothing shown changes them, so back presses and outside taps
	 * also close the dialog.
	 */
	public static class CropErrorDialogBuilder {
		private Context context;
		private boolean cancelable = true;
		private boolean canceledOnTouchOutside = true;

		public CropErrorDialogBuilder(Context context) {
			this.context = context;
		}

		public CropErrorDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CropErrorDialog dialog = new CropErrorDialog(context, R.style.AccountMDDialog_Compat_Alert);
			View layout = inflater.inflate(R.layout.accountsdk_dialog_photo_error, null);
			// The listener captures the dialog built here so the button closes that same instance.
			layout.findViewById(R.id.account_dialog_confirm_btn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
