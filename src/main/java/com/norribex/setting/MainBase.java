/*
 * Base activity that applies the saved language and reacts to language-change events. Each
 * instance registers with the default EventBus in onCreate and unregisters in onDestroy.
 * onEventMainThread receives a LanguageEvent on the main thread and, for the refresh message,
 * reapplies the locale and recreates the activity. changeAppLanguage reads the locale code from
 * Store and writes the matching Locale into the Resources configuration.
 */
package com.norribex.setting;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class MainBase extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册
        EventBus.getDefault().register(this);
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册
        EventBus.getDefault().unregister(this);
    }
    
    // 收到语言刷新事件时重新加载界面
    public void onEventMainThread(LanguageEvent LE) {
        // Only the exact message "EVENT_REFRESH_LANGUAGE" triggers a reload; any other message is
        // ignored.
        if (LE.getMsg().equals("EVENT_REFRESH_LANGUAGE")) {
            changeAppLanguage();

            recreate();
        }

    }
    
    public void changeAppLanguage() {
        String local = Store.getLanguageLocal(this);

        // Store returns "" when nothing has been saved, and in that case the current configuration
        // is left unchanged.
        if (local != null && !"".equals(local)) {
            Locale myLocale = getLocale(local);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }
    }

    // 获取Locale
    private Locale getLocale(String localeSymbol) {
        // Maps the four codes that LanguageActivity saves to Locales; for example "es_rES" becomes
        // es-ES, and any other string falls back to English.
        if(localeSymbol.equals("zh_rCN")){
            return Locale.SIMPLIFIED_CHINESE;
        }else if(localeSymbol.equals("en")){
            return Locale.ENGLISH; 
        }else if(localeSymbol.equals("fr_rFR")){
            return Locale.FRANCE; 
        }else if(localeSymbol.equals("es_rES")){
            return new Locale("es", "ES"); 
        }
        return Locale.ENGLISH;
        
    }
}
