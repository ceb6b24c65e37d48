package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the camera scanner, a device: the scanned text is typed into the field, and "OK"
 * answers RESULT_OK with it as "result".
 */
public class CaptureActivity extends Activity {
	EditText text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		text = new EditText(this);
		text.setHint("扫描内容");
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", text.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(text);
		root.addView(ok);
		setContentView(root);
	}
}
