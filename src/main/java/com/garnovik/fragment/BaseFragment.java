/*
 * Fragment counterpart of the screen base class: it keeps one waiting dialog at a time, built
 * against the hosting activity, and shows centred short toasts.
 */
package com.garnovik.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import com.garnovik.utils.DialogFactory;

@SuppressWarnings("deprecation")
public class BaseFragment extends Fragment {

	/**
	 * 显示正在加载对话框
	 */
	private Dialog mDialog = null;

	public void showRequestDialog(String msg) {
		closeRequestDialog();
		// getActivity() is null once the fragment is detached, so this method and alert must only
		// be called while attached.
		mDialog = DialogFactory.creatRequestDialog(getActivity(), msg);
		mDialog.show();
	}

	public void closeRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public void alert(String msg) {
		Toast toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
