/*
 * Asks for the phone-state, phone-number and storage permissions behind an explanation screen,
 * returns RESULT_OK once all are held and RESULT_CANCELED when the user quits. The Next button
 * runs checkPermissions, which either finishes at once or sends one runtime request whose answer
 * arrives in onRequestPermissionsResult. A refusal there shows a dialog that can open the app's
 * settings page. checkPermissions runs again when the user presses Next or when a
 * SETTING_PERMISSIONS result comes back.
 */
package com.solnotro.unse;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permission extends Activity
{
	Context mContext;
	/**
	 * 102 tags the runtime permission request and 103 the settings screen started for a result.
	 */
	private static final int MULTIPLE_PERMISSIONS2 = 102;
	private static final int SETTING_PERMISSIONS = 103;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setRequestedOrientation(getResources().getConfiguration().ORIENTATION_PORTRAIT);
		} catch (IllegalStateException e) {
		}
		
		mContext = this;
		setContentView(R.layout.permission);
	}
	
	@Override
	public void setRequestedOrientation(int requestedOrientation)
	{
		// On API 26 exactly, the orientation request is dropped; every other version passes it to
		// the platform.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
		} else {
			super.setRequestedOrientation(requestedOrientation);
		}
	}
	
	/**
	 * Dispatches the two buttons by view id; any other id does nothing.
	 */
	public void btnClick(View v)
	{
		switch(v.getId())
		{
			case R.id.llPM_btnEnd:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.llPM_btnNext:
				Log.d("xxxxx", "llPM_btnNext");
				checkPermissions();
				break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Re-checks only on return from the settings screen opened with SETTING_PERMISSIONS; other
		// request codes are ignored.
		if (requestCode == SETTING_PERMISSIONS) {
			checkPermissions();
		}
	}
	
	private void checkPermissions()
	{
		String[] permissions;
		// READ_PHONE_NUMBERS is added only on API 26 and later.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{	//26
			permissions = new String[]{
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
			};
		}
		else
		{
			permissions = new String[]{
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
			};
		}
		
		// 퍼미션 요청이 필요한 권한만 대상
		List<String> listPermissionsNeeded = new ArrayList<>();
		boolean isPermissionDenied = false;
		for (String permission : permissions)
		{	//권한이 없으면 요청대상에 추가한다. 권한이 거부되었으면 거부 플래그도 true로...
			// A permission that should show a rationale was refused before, so it is queued and
			// flagged; otherwise it is queued only if it is not yet granted.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				listPermissionsNeeded.add(permission);
				isPermissionDenied = true;
			} else if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(permission);
			}
		}
		
		// Both request branches send the same list; the flag only separates earlier refusals from
		// permissions never asked for. For example, on API 28 with only storage missing, the list
		// is [WRITE_EXTERNAL_STORAGE].
		if (isPermissionDenied)
		{	//기존에 거부된 권한이 있으면 다시 요청
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS2);
		}
		else if (!listPermissionsNeeded.isEmpty())
		{	//기존 거부 설정이 없으면, 통과 여부 결과만 얻기 위해 사용할 권한들 넣어서 권한 체크 시도
			Log.d("xxxxx", "listPermissionsNeeded.isEmpty()");
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS2);
		}
		else
		{
			// Nothing is left to request, so the screen closes successfully without prompting.
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case MULTIPLE_PERMISSIONS2:
				// if request is cancelled, the result arrays are empty.
				// 권한이 하나라도 거부되었으면 다이얼로그로 설명 및 설정을 요청한다.
				if ((grantResults.length > 0)) {
					// An empty grantResults means an interrupted request; everything is skipped
					// and the screen stays open for another try.
					for (int i = 0; i<grantResults.length; i++) {
						// The first refused entry opens the dialog and returns, so RESULT_OK is
						// set only when every entry is granted.
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							new AlertDialog.Builder(this)
							.setTitle("알림")
							.setMessage("권한을 허용해주셔야 앱을 이용할 수 있습니다.")
							.setPositiveButton("취소", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							})
							.setNegativeButton("권한 설정", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
									// Uses plain startActivity, so no result comes back here and
									// the user must press Next again after returning.
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
									startActivity(intent);
								}
							})
							.setCancelable(false)
							.show();
							return;
						}
					}
					setResult(RESULT_OK);
					finish();
				}
				break;
		}
	}

	/**
	 * Opens the app's details settings for a result and falls back to the same action without
	 * package data if that cannot be started; Cancel does nothing.
	 */
	private void showRequestAgainDialog()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("권한이 필요합니다.");
        alertDialog.setMessage("이 권한은 꼭 필요한 권한이므로, 설정에서 활성화 부탁드립니다.");
        alertDialog.setPositiveButton("권한설정", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, SETTING_PERMISSIONS);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    startActivityForResult(intent, SETTING_PERMISSIONS);
                }
            }
        });
        alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.create().show();
	}
}
