/*
 * Keeps one shared bulletin list and one crash bulletin, each paired with an int state that starts
 * at -1. The setters always overwrite the state but replace the payload only when it is non-null.
 * A state of 2 reads as shown, a crash state of 1 as pending, and a negative state or a null
 * payload as empty.
 */
package com.welnemex.sdk.core.info;

import com.black.tools.log.BlackLog;

import java.util.List;

public class BulletinInfo {
    private static BulletinInfo instance = null;
    private static final String TAG = "BulletinInfo";
    private Bulletin crashBulletin;
    private int crashState = -1;
    private List<Bulletin> bulletins;
    private int bulletinState = -1;

    /**
     * Built on the first call and reused afterwards, so every reader sees what any setter stored.
     */
    public static BulletinInfo getInstance() {
        if (instance == null) {
            instance = new BulletinInfo();
        }
        return instance;
    }


    /**
     * For example, setBulletins(2, null) after a list was stored marks that older list as shown.
     * The caller's list is kept by reference.
     */
    public void setBulletins(int state, List<Bulletin> bulletins) {
        this.bulletinState = state;
        if (bulletins != null) {
            this.bulletins = bulletins;
        }
    }

    public Bulletin getCrashBulletin() {
        return this.crashBulletin;
    }

    public static class Bulletin {


        public String bulletinId;
        public String bulletinTitle;
        public int bulletinType;
        public String bulletinUrl;
        public String bulletinDesc;

        public Bulletin(String id, int type, String title, String url, String desc) {

            this.bulletinId = id;
            this.bulletinType = type;
            this.bulletinTitle = title;
            this.bulletinUrl = url;
            this.bulletinDesc = desc;
        }


    }

    private BulletinInfo() {
    }


    public List<Bulletin> getBulletins() {
        return this.bulletins;
    }


    public boolean isBulletinShown() {
        return bulletinState == 2;
    }

    public boolean isCrashShown() {
        return crashState == 2;
    }

    public boolean isBulletinEmpty() {
        return bulletinState < 0 || bulletins == null;
    }

    public boolean isCrashEmpty() {
        return crashState < 0 || crashBulletin == null;
    }


    public boolean isCrashPending() {
        return crashState == 1;
    }


    public void setCrashBulletin(int state, Bulletin bulletin) {
        this.crashState = state;
        if (bulletin != null) {
            this.crashBulletin = bulletin;
        }
    }


    /**
     * Resets only the bulletin half; the crash bulletin and its state survive until clearCrash.
     */
    public void clear() {
        this.bulletinState = -1;
        this.bulletins = null;
        BlackLog.showLogI("clearBulletinInfo success!");
    }


    public void clearCrash() {
        this.crashState = -1;
        this.crashBulletin = null;
        BlackLog.showLogI("clearBulletinCrashInfo success!");
    }


}
