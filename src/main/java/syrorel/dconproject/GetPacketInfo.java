/*
 * Declares three no-argument setters for packet 1, packet 4 and live data.
 */
package syrorel.dconproject;

public interface GetPacketInfo {

    public void setPacket1Data();

    public void setPacket4Data();

    public void setPacketLiveData();
}
