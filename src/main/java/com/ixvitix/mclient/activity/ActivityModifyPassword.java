/*
 * Password-change screen: the title bar's save action checks that the new and confirmation
 * passwords are filled in and equal, then calls modifyPasswordAsync with the old and new values
 * under a progress dialog. On success it returns result 10000 and finishes; on error an alert
 * clears all three fields, and a session-end code also returns the logout result.
 */
package com.ixvitix.mclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;

public class ActivityModifyPassword extends ActivityBase{
	public EditText opwdText;
	public EditText pwdText;
	public EditText cpwdText;
	/**
	 * Built in onCreate and handed to UICreator.setTitleView as the action for the title bar's
	 * save button.
	 */
	View.OnClickListener onClickListener=null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_password);
		opwdText = (EditText)findViewById(R.id.opwd);
		pwdText = (EditText)findViewById(R.id.pwd);
		cpwdText = (EditText)findViewById(R.id.cpwd);
		onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				MClientFunction.notifyClicked(ActivityModifyPassword.this);

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is hidden before any toast or dialog so it does not cover them.
				imm.hideSoftInputFromWindow(cpwdText.getWindowToken(), 0);// 强制隐藏软键盘
				if(pwdText.getText().toString().equals("")){
					Toast toast = Toast.makeText(getApplicationContext(), "新密码不能为空!", Toast.LENGTH_SHORT);					
					toast.show();
					
				}else if(cpwdText.getText().toString().equals("")){
					Toast toast = Toast.makeText(getApplicationContext(), "确认密码不能为空!", Toast.LENGTH_SHORT);					
					toast.show();
					
				}else if(!pwdText.getText().toString().equals(cpwdText.getText().toString())){
					Toast toast = Toast.makeText(getApplicationContext(), "两次输入密码不一致，请重新输入!", Toast.LENGTH_SHORT);					
					toast.show();
					cpwdText.setText("");
				}else{
					MClientProgressDialog.show(ActivityModifyPassword.this, "数据处理中", false,null);
					MServerDAO.getInstance().modifyPasswordAsync(opwdText.getText().toString(),pwdText.getText().toString(),new DAOAsyncListener(){
					public void onSuccess(DAOReturnObject returnObject) {
						MClientProgressDialog.dismiss();
						// 10000 tells the calling activity that the password changed.
						setResult(10000);
						finish();
					}
					
					public void onError(DAOReturnObject returnObject) {
						MClientProgressDialog.dismiss();
						final int returnCode = returnObject.getReturnCode();
						new AlertDialog.Builder(ActivityModifyPassword.this).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
						.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int whichButton) {
								opwdText.setText("");
								pwdText.setText("");
								cpwdText.setText("");
								// Only a session-end code closes the screen with the logout
								// result; for other errors the user stays here with empty fields.
								if (returnCode == DAOReturnObject.CODE_SESSION_END) {
									setResult(ACTIVITY_RESULT_CODE_LOGOUT);
									finish();
								}
							}
						}).show();
					}
					
					// Server progress text is forwarded to the open progress dialog.
					public void setProgressMessage(String message) {
						MClientProgressDialog.setMessage(message);
					}
				});
			}}
		};
		UICreator.setTitleView(this, "修改密码", true, "保存", onClickListener);
	}
	
}
