/*
 * Keeps process-wide state for a setup with several motors as static fields whose accessors only
 * store and return values, in the same style as JavaBean but for a slave unit's identity and
 * packets. Booleans start false and all strings and lists start null, so readers get null until
 * something sets them. Nothing here links the flags to each other or to the stored packets.
 */
package syrorel.dconproject;

import java.util.ArrayList;

public class JavaBeanMultiMotor {
    private static boolean multiMotor;

    public static boolean isMultiMotor() {
        return multiMotor;
    }

    public static void setMultiMotor(boolean multiMotor) {
        JavaBeanMultiMotor.multiMotor = multiMotor;
    }

    /**
     * Returned and replaced by reference; the getter hands out the stored list itself, so changes
     * through it are seen by every reader.
     */
    private static ArrayList<String> slaveDataArrayList;
    private static String slaveUnitID;

    public static String getSlaveLivePacket() {
        return slaveLivePacket;
    }

    public static void setSlaveLivePacket(String slaveLivePacket) {
        JavaBeanMultiMotor.slaveLivePacket = slaveLivePacket;
    }

    /**
     * Declared after its accessors, which Java permits for fields; it starts as null.
     */
    private static String slaveLivePacket;

    public static String getSlaveSixthPacket() {
        return slaveSixthPacket;
    }

    public static void setSlaveSixthPacket(String slaveSixthPacket) {
        JavaBeanMultiMotor.slaveSixthPacket = slaveSixthPacket;
    }

    private static String slaveSixthPacket;

    public static ArrayList<String> getSlaveDataArrayList() {
        return slaveDataArrayList;
    }

    public static void setSlaveDataArrayList(ArrayList<String> slaveDataArrayList) {
        JavaBeanMultiMotor.slaveDataArrayList = slaveDataArrayList;
    }

    public static ArrayList<String> getSelectedMotor() {
        return selectedMotor;
    }

    public static void setSelectedMotor(ArrayList<String> selectedMotor) {
        JavaBeanMultiMotor.selectedMotor = selectedMotor;
    }

    private static ArrayList<String> selectedMotor;
    /**
     * Independent of multiMotor; setting one flag does not change the other.
     */
    private static boolean master;

    public static boolean isMaster() {
        return master;
    }

    public static void setMaster(boolean master) {
        JavaBeanMultiMotor.master = master;
    }

    public static String getSlaveUnitID() {
        return slaveUnitID;
    }

    public static void setSlaveUnitID(String slaveUnitID) {
        JavaBeanMultiMotor.slaveUnitID = slaveUnitID;
    }

    /**
     * Stored as given; setting it here does not subscribe or unsubscribe anything by itself.
     */
    private static String subscribedTopic;

    public static String getSubscribedTopic() {
        return subscribedTopic;
    }

    public static void setSubscribedTopic(String subscribedTopic) {
        JavaBeanMultiMotor.subscribedTopic = subscribedTopic;
    }

    public static String getSlaveFirstPacket() {
        return slaveFirstPacket;
    }

    public static void setSlaveFirstPacket(String slaveFirstPacket) {
        JavaBeanMultiMotor.slaveFirstPacket = slaveFirstPacket;
    }

    /**
     * Starts as null like the other slave packets until setSlaveFirstPacket stores a value.
     */
    private static String slaveFirstPacket;
}
