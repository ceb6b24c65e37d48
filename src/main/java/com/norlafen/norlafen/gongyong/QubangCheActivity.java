/*
 * Builds the prompt in code and starts the brand and series picker for a result, turning that
 * picker's "car saved" code into RESULT_OK for its own caller.
 */
package com.norlafen.norlafen.gongyong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "No car bound" prompt: its button adds a car; once one is added it answers RESULT_OK.
 */
public class QubangCheActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView tishi = new TextView(this);
		tishi.setText("您还没有绑定服务车辆");
		Button qubangche = new Button(this);
		qubangche.setText("去绑车");
		qubangche.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(QubangCheActivity.this, SortChepaiActivity.class), 1);
			}
		});
		root.addView(tishi);
		root.addView(qubangche);
		setContentView(root);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2, which SortChepaiActivity sends after a car is saved, closes the
		// prompt; backing out of the picker leaves the prompt open.
		if (requestCode == 1 && resultCode == 2) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
