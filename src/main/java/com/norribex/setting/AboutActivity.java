/*
 * Fills the about screen with a title and the installed version name, and closes it from the
 * top-left button.
 */
package com.norribex.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norribex.amos.et20player.R;

/**
 * Shows the app's name and its version name. Like HelpActivity it is not a MainBase.
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.about);

		TextView about_version = (TextView) findViewById(R.id.about_version);
		try {
			// The version comes from the package manager's record of this app; if the lookup
			// fails, the text view keeps what the layout gave it.
			about_version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Button top_leftbtn = (Button) findViewById(R.id.top_leftbtn);
		top_leftbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_leftbtn:
			// finish returns to whichever screen started this one.
			finish();
			break;

		}
	}

}
