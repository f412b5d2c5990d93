/*
 * Passes dashboard counts from Java to a WebView page. Java code fills vehicle status totals and
 * screen size through the plain setters. The page reads them back through the @JavascriptInterface
 * getters, because only annotated methods are exposed to script. The values sit in static fields,
 * so every bridge instance shares one set and the last write wins. pindahIntent lets the page stop
 * Dashboard's shared player and open the vehicle list.
 */
package net.ixratix.id_gpstracker.InterfaceWeb;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import net.ixratix.id_gpstracker.menu.Dashboard;
import net.ixratix.id_gpstracker.menu.ListVehicle;

public class WebAppInterfaceDashboard {

    /**
     * Activity kept so pindahIntent can get an application context and start the next screen from
     * it.
     */
    public final Dashboard dashboard;

    /**
     * Instantiate the interface and set the context
     */
    public WebAppInterfaceDashboard(Dashboard c){
        this.dashboard = c;
    }

/**
 * Static, so all bridge instances read and write one shared set of values, and a value never set
 * reads as 0.
 */
public static int  jumlah, valueStop, valueMoving, valueUnreport,
                    valueActive, valueNonActive, powerLost, OverSpeed,
                    SOS, areIn, areaOut, width, height, screen;

    public void setJumlah (int j){
        jumlah = j;
    }

    public void setValStop (int s){
        valueStop = s;
    }

    public void setValMoving (int m){
        valueMoving = m;
    }

    public void setValueUnreport (int u){
        valueUnreport = u;
    }
    public void setValueActive (int a){
        valueActive = a;
    }

    public void setValueNonActive(int a){
        valueNonActive = a;
    }
    public void setPowerLost(int p){
        powerLost = p;
    }
    public void setOverSpeed(int s){
        OverSpeed = s;
    }
    public void setSOS(int b){
        SOS = b;
    }
    public void setAreaIn (int m){
        areIn = m;
    }
    public void setAreaOut (int m){
        areaOut = m;
    }
    public void setWidth (int m){
        width = m;
    }
    public void setHeight (int h){
        height = h;
    }
    public void setScreen (int s){
        screen = s;
    }

    /**
     * Each annotated getter can be called from page script, which receives the int as a JavaScript
     * number.
     */
    @JavascriptInterface
    public int getJumlah(){
        return jumlah;
    }
    @JavascriptInterface
    public int getValStop(){
        return valueStop;
    }
    @JavascriptInterface
    public int getValMoving(){
        return valueMoving;
    }
    @JavascriptInterface
    public int getValueUnreport(){
        return valueUnreport;
    }
    @JavascriptInterface
    public int getValueActive(){
        return valueActive;
    }
    @JavascriptInterface
    public int getValueNonActive(){
        return valueNonActive;
    }
    @JavascriptInterface
    public int getPowerLost(){
        return powerLost;
    }
    @JavascriptInterface
    public int getOverSpeed(){
        return OverSpeed;
    }
    @JavascriptInterface
    public int getSOS(){
        return SOS;
    }
    @JavascriptInterface
    public int getAreaIn(){
        return areIn;
    }
    @JavascriptInterface
    public int getAreaOut(){
        return areaOut;
    }
    @JavascriptInterface
    public int getWidth(){
        return width;
    }
    @JavascriptInterface
    public int getHeight(){
        return height;
    }
    @JavascriptInterface
    public int getScreen(){
        return screen;
    }

    /**
     * The jumlah parameter is the string passed in from the page and shadows the static count.
     * That string, not the field, is sent as the "jumlah_kendaraan" extra that ListVehicle reads.
     */
    @JavascriptInterface
    public void pindahIntent(String jumlah){
        // stop the player and open the vehicle list

        if (Dashboard.mPlayer.isPlaying()) {

            Dashboard.mPlayer.stop();

        }
        System.out.println("Pindah ke list "+jumlah);
        // Built from the application context but started through the Dashboard activity, so the
        // new screen opens from Dashboard as an ordinary activity start.
        Intent h = new Intent(dashboard.getApplicationContext(), ListVehicle.class);
        h.putExtra("jumlah_kendaraan", jumlah);
        dashboard.startActivity(h);
    }
}
