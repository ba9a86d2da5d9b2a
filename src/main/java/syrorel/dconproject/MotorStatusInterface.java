/*
 * Callbacks; packetResponse receives each MQTT message's text from MQTTConnection.
 */
package syrorel.dconproject;

public interface MotorStatusInterface {
    void packetResponse(String resp);
    void getUrlResponse(String responseFromTimeUrl);
}
