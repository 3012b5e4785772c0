/*
 * Settings menu that opens the about, camera, language and help (PDF) screens and closes on the
 * top-left button. As a MainBase subclass it follows language-change events. onResume also sets
 * the title and button texts again, so they use the current resource configuration after returning
 * from LanguageActivity.
 */
package com.norribex.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norribex.amos.et20player.R;

public class SettingActivity extends MainBase implements View.OnClickListener {
    Button             languageButton, camerButton, aboutButton, helpButton;
    TextView           titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);
        initUI();

    }

    private void initUI() {
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(R.string.setting);
        Button rightButton = (Button) findViewById(R.id.top_rightbtn);
        Button leftButton = (Button) findViewById(R.id.top_leftbtn);

        languageButton = (Button) findViewById(R.id.language_btn);
        aboutButton = (Button) findViewById(R.id.about_btn);
        camerButton = (Button) findViewById(R.id.camera_btn);
        helpButton = (Button) findViewById(R.id.help_btn);
        
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundColor(Color.alpha(R.color.taoming));
        
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        helpButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        camerButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
    }

    public void onClick(View view) {
        // One Intent is reused for the about, camera and help cases; the language case builds its
        // own.
        Intent intent = new Intent();
        switch (view.getId()) {
        case R.id.about_btn:
            intent.setClass(this, AboutActivity.class);
            startActivity(intent);
            break;
        case R.id.camera_btn:
            intent.setClass(this, CamerActivity.class);
            startActivity(intent);
            
            break;
        case R.id.top_leftbtn:
            finish();

            break;
        case R.id.language_btn:
            Intent intent2 = new Intent(this, LanguageActivity.class);
            startActivity(intent2);

            break;
        case R.id.help_btn:

            intent.setClass(this, PdfViewActivity.class);
            startActivity(intent);
            
            break;
            
        }
    }

    protected void onResume() {
        super.onResume();
        
        // Guards against views that initUI has not set; setting the texts again on resume makes
        // them reflect any language applied while another screen was in front.
        if (titleView != null) {
            titleView.setText(R.string.setting);
            camerButton.setText(com.amos.codes.uvc.R.string.camera);
            aboutButton.setText(R.string.about);
            helpButton.setText(R.string.help);
            languageButton.setText(R.string.language);
        } 
    }
}
