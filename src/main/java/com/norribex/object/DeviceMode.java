/*
 * Serializable holder for one device's state: an id, an online flag, four string readings (LED,
 * BAT, CR, FS), a command string and a CHANGEDATA tag. CamerActivity receives it as the
 * "deviceValue" extra of a "com.amos.et20.net.data" broadcast and reads the command and CR strings
 * from it. Implementing Serializable is what lets it travel inside an Intent. Every field is
 * public and also has accessors, so callers may use either form.
 */
package com.norribex.object;

import java.io.Serializable;

public class DeviceMode implements Serializable {

    /**
     * One constant for each stored value (id, online, LED, BAT, CR, FS); current_Data holds one of
     * them.
     */
    public enum CHANGEDATA{
        EM_change_id,EM_change_online,EM_change_led,EM_change_bat,EM_change_cr,EM_change_fs
    }
    public String getStr_Command() {
        return str_Command;
    }

    public void setStr_Command(String str_Command) {
        this.str_Command = str_Command;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getStr_LED() {
        return str_LED;
    }

    public void setStr_LED(String str_LED) {
        this.str_LED = str_LED;
    }

    public String getStr_BAT() {
        return str_BAT;
    }

    public void setStr_BAT(String str_BAT) {
        this.str_BAT = str_BAT;
    }

    public String getStr_CR() {
        return str_CR;
    }

    public void setStr_CR(String str_CR) {
        this.str_CR = str_CR;
    }

    public String getStr_FS() {
        return str_FS;
    }

    public void setStr_FS(String str_FS) {
        this.str_FS = str_FS;
    }

    public CHANGEDATA getCurrent_Data() {
        return current_Data;
    }

    public void setCurrent_Data(CHANGEDATA current_Data) {
        this.current_Data = current_Data;
    }

    public String str_Command;

    public int id;
    public boolean  isOnline;


    public String str_LED;
    public String str_BAT;
    public String str_CR;
    public String str_FS;

    /**
     * Starts as null until setCurrent_Data or a direct assignment gives it a CHANGEDATA value.
     */
    public CHANGEDATA current_Data;
}
