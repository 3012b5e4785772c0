/*
 * Language picker: tapping a language button stores its index in languageType and shows a confirm
 * panel. Confirming saves locals[languageType] through Store, applies it with
 * MainBase.changeAppLanguage and recreates the activity so that its layout reloads with the new
 * strings. Tapping the dimmed background or cancel hides the panel without saving. The Chinese
 * button is made invisible, so only English, French and Spanish can be picked on this screen.
 */
package com.norribex.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.amos.et20player.R;

public class LanguageActivity extends MainBase implements View.OnClickListener {
    /**
     * Starts at 0, which indexes "en" in locals.
     */
    int languageType;
    protected static final int MESSAGE_SEND = 100;
    private Button ok_bottombtn, cancel_bottombtn;
    private LinearLayout popupLinear;
    private RelativeLayout popupRelative;
    /**
     * Indexed by languageType. English is 0 (en), china_btn is 1 (zh_rCN), french_btn is 2
     * (fr_rFR), and spanish_btn is 3 (es_rES).
     */
    final String[]      locals          = { "en", "zh_rCN" ,"fr_rFR","es_rES"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language);
        TextView top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText(R.string.language);

        Button top_leftbtn = (Button) findViewById(R.id.top_leftbtn);
        Button english_btn = (Button) findViewById(R.id.english_btn);
        Button china_btn = (Button) findViewById(R.id.china_btn);
        Button french_btn = (Button) findViewById(R.id.french_btn);
        Button spanish_btn = (Button) findViewById(R.id.spanish_btn);
      
        cancel_bottombtn = (Button) findViewById(R.id.cancel_bottombnt);
        ok_bottombtn = (Button) findViewById(R.id.delete_bottombtn);
        popupRelative = (RelativeLayout) findViewById(R.id.bottom_popupRelative);
        popupLinear = (LinearLayout) findViewById(R.id.bottom_popupLinear);

        TextView bottom_title = (TextView) findViewById(R.id.bottom_title);
        bottom_title.setText(R.string.updateLanguage);

        top_leftbtn.setOnClickListener(this);
        china_btn.setOnClickListener(this);
        french_btn.setOnClickListener(this);
        spanish_btn.setOnClickListener(this);
        // Hidden after its listener is set; an INVISIBLE view receives no touches, so the Chinese
        // choice cannot be made from this screen.
        china_btn.setVisibility(View.INVISIBLE);
        english_btn.setOnClickListener(this);
        cancel_bottombtn.setOnClickListener(this);
        ok_bottombtn.setOnClickListener(this);
        popupRelative.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // Tapping the background layout closes the panel the same way cancel does.
        case R.id.bottom_popupRelative:
            popupBottomView(false);
            break;
        case R.id.top_leftbtn:
            finish();
            break;
        case R.id.china_btn:
            languageType = 1;
            ok_bottombtn.setText(R.string.update);
            popupBottomView(true);
            break;
        case R.id.french_btn:
            languageType = 2;
            ok_bottombtn.setText(R.string.update);
            popupBottomView(true);
            break;
        case R.id.spanish_btn:
            languageType = 3;
            ok_bottombtn.setText(R.string.update);
            popupBottomView(true);
            break;
        case R.id.english_btn:
            languageType = 0;
            ok_bottombtn.setText(R.string.update);
            popupBottomView(true);
            break;
        case R.id.cancel_bottombnt:
            popupBottomView(false);
            break;
        case R.id.delete_bottombtn:
            
            // The panel and the confirm button are hidden before saving; recreate then rebuilds
            // the views from the layout.
            popupBottomView(false);
            ok_bottombtn.setVisibility(View.INVISIBLE);
            
            // Saved first because changeAppLanguage reads the code back from Store; swapping these
            // two steps would apply the previous language.
            Store.setLanguageLocal(LanguageActivity.this, locals[languageType]);
            
            changeAppLanguage();
            
            // recreate runs onCreate again, so every text picks up the updated resource
            // configuration.
            recreate();
            break;
        default:
            break;
        }
    }

    /**
     * Shows or hides the three panel views together; if they got out of step, the cancel button or
     * the dim background could stay on screen.
     */
    private void popupBottomView(boolean isShow) {
        if (isShow) {
            popupLinear.setVisibility(View.VISIBLE);
            popupRelative.setVisibility(View.VISIBLE);
            cancel_bottombtn.setVisibility(View.VISIBLE);
        } else {
            popupLinear.setVisibility(View.INVISIBLE);
            popupRelative.setVisibility(View.INVISIBLE);
            cancel_bottombtn.setVisibility(View.INVISIBLE);
        }

    }

}
