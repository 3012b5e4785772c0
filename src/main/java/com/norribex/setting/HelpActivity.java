/*
 * Static help screen that shows the help2 layout under a "help" title; its top-left button closes
 * the activity.
 */
package com.norribex.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norribex.amos.et20player.R;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {


	private String helpname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help2);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.help);

		Button top_leftbtn = (Button) findViewById(R.id.top_leftbtn);
		top_leftbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the top-left button is registered with this listener, so the switch has a single
		// case.
		switch (id) {
		case R.id.top_leftbtn:
			finish();
			break;

		}
	}

}
