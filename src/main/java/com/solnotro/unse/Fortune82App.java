/*
 * Keeps five strings on the Application object, so every activity can reach them through
 * getApplication() for as long as the process lives. Each starts empty, and setInit empties all
 * five again. BuyTest reads V1 and V2 after a Tarot draw as the picked cards and their directions,
 * each joined by "|".
 */
package com.solnotro.unse;

import android.app.Application;

/**
 * The application: holds the v1..v5 values that the fortune screens hand on to the result page.
 */
public class Fortune82App extends Application {

    private String v1 = "";
    private String v2 = "";
    private String v3 = "";
    private String v4 = "";
    private String v5 = "";

    public void setInit() {
        v1 = "";
        v2 = "";
        v3 = "";
        v4 = "";
        v5 = "";
    }

    public String getV1() { return v1; }
    public String getV2() { return v2; }
    public String getV3() { return v3; }
    public String getV4() { return v4; }
    public String getV5() { return v5; }

    public void setV1(String v) { v1 = v; }
    public void setV2(String v) { v2 = v; }
    public void setV3(String v) { v3 = v; }
    public void setV4(String v) { v4 = v; }
    public void setV5(String v) { v5 = v; }
}
