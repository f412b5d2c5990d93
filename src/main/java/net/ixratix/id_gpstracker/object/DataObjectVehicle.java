/*
 * Holds one vehicle's tracking record as thirteen string values, set by position in the
 * constructor and read or replaced through paired getters and setters. No value is parsed or
 * checked, so coordinates, speed, time and flags stay as the caller's text, and any of them may be
 * null. Each setter overwrites one field on its own, so an instance can be updated in place as new
 * data arrives.
 */
package net.ixratix.id_gpstracker.object;

public class DataObjectVehicle {
    /**
     * Arguments are matched only by position and all are String, so swapping two of them, such as
     * latitude and longitude, still compiles; the order is name, time, status, id, validLo,
     * engine, latitude, longitude, alarm state, speed, address, icon, SIM card.
     */
    public DataObjectVehicle( String nameVehivle, String timeVehicle, String statusVehicle, String idVehicle, String validLo, String engineVehicle, String latitudeVehicle, String longitudeVehicle, String alarmStateVehicle, String speedVehicle, String addressVehicle, String iconVehicle, String simCard){
        this.NameVehivle = nameVehivle;
        this.TimeVehicle = timeVehicle;
        this.StatusVehicle = statusVehicle;
        this.IdVehicle = idVehicle;
        this.ValidLo = validLo;
        this.Engine = engineVehicle;
        this.Latitude = latitudeVehicle;
        this.Longitude = longitudeVehicle;
        this.AlarmState = alarmStateVehicle;
        this.Speed = speedVehicle;
        this.Address = addressVehicle;
        this.Icon = iconVehicle;
        this.SimCard = simCard;
    }

    private String NameVehivle;
    private String TimeVehicle;
    private String StatusVehicle;
    private String IdVehicle;

    private String ValidLo;
    /**
     * Apart from ValidLo, these fields lack the Vehicle suffix their accessors carry, so Engine is
     * reached through getEngineVehicle and setEngineVehicle, and so on.
     */
    private String Engine;
    private String Latitude;
    private String Longitude;
    private String AlarmState;
    private String Speed;
    private String Address;
    private String Icon;

    private String SimCard;

    /**
     * Returns NameVehivle, whose setter is named setNameVehivle, so search by the field name when
     * renaming.
     */
    public String getNameVehicle() {
        return NameVehivle ;
    }

    public void setNameVehivle(String nameVehivle) {
        this.NameVehivle = nameVehivle;
    }

    public String getTimeVehicle() {
        return TimeVehicle;
    }

    public void setTimeVehicle(String timeVehivle) {
        this.TimeVehicle = timeVehivle;
    }

    public String getStatusVehicle() {
        return StatusVehicle;
    }

    public void setStatusVehicle(String statusVehicle) {
        this.StatusVehicle = statusVehicle;
    }

    public String getIdVehicle() {
        return IdVehicle;
    }

    public void setIdVehicle(String idVehicle) {
        this.IdVehicle = idVehicle;
    }

    public String getValidLo() {
        return ValidLo;
    }

    public void setValidLo(String validLo) {
        this.ValidLo = validLo;
    }

    public String getEngineVehicle() {
        return Engine;
    }

    public void setEngineVehicle(String engineVehicle) {
        this.Engine = engineVehicle;
    }

    public String getLatitudeVehicle() {
        return Latitude;
    }

    public void setLatitudeVehicle(String latitudeVehicle) {
        this.Latitude = latitudeVehicle;
    }

    public String getLongitudeVehicle() {
        return Longitude;
    }

    public void setLongitudeVehicle(String longitudeVehicle) {
        this.Longitude = longitudeVehicle;
    }

    public String getAlarmStateVehicle() {
        return AlarmState;
    }

    public void setAlarmStateVehicle(String alarmStateVehicle) {
        this.AlarmState = alarmStateVehicle;
    }

    public String getSpeedVehicle() {
        return Speed;
    }

    public void setSpeedVehicle(String speedVehicle) {
        this.Speed = speedVehicle;
    }

    public String getAddressVehicle() {
        return Address;
    }

    public void setAddressVehicle(String addressVehicle) {
        this.Address = addressVehicle;
    }

    public String getIconVehicle() {
        return Icon;
    }

    public void setIconVehicle(String iconVehicle) {
        this.Icon = iconVehicle;
    }

    public String getSimCard() {
        return SimCard;
    }

    public void setSimCard(String simCard) {
        // Assigning without this. works here because the parameter name differs in case from the
        // field.
        SimCard = simCard;
    }


}
