/*
 * Holds one process-wide Paho MQTT client that receives unit status and publishes commands.
 * setupMqttConnection builds the client for the current unit and installs a callback. That
 * callback records whether a message came on the master "DCON" topic or the slave topic, then
 * passes its text to the setup Context, which must implement MotorStatusInterface. mqttConnect
 * then connects and subscribes on success. publishCmdMQTT formats a command and sends it over
 * MQTT, or over a socket held in JavaBean when Wi-Fi is connected, or opens it as an SMS draft.
 * The client, unit IDs and options are static, so every instance shares them, and setup must come
 * before connect.
 */
package syrorel.dconproject;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTConnection {
    /**
     * Stays null until setupMqttConnection runs; mqttConnect and mqttDisconnect use it without a
     * null check, so setup must run first.
     */
    private static MqttAndroidClient client;
    private static String unitID;
    Context context;
    /**
     * One options object is shared by every setup, and each setup rewrites the same user name,
     * password and keep-alive on it.
     */
    private static MqttConnectOptions connectOptions = new MqttConnectOptions();
    private static String slaveUnitID;
    public  void setupMqttConnection(final Context context) {
        String serverURI = JavaBean.getMqttIpAddress(context);
        this.context = context;
        unitID = JavaBean.getUnitId();

        // Joins the unit ID, a two-digit random number and "ad" with "@", e.g. unit 1001 and 42
        // give "1001@42@ad", so the ID varies between setups.
        String clientID = unitID + "@"+GettingData.generateRandomNumberTwoDigit()+"@ad";
        slaveUnitID = JavaBeanMultiMotor.getSlaveUnitID();
        client = new MqttAndroidClient(context, serverURI, clientID);
        connectOptions.setUserName("user");
        connectOptions.setPassword("MQTT_PASSWORD".toCharArray());
        // Paho takes keep-alive in seconds, so an idle connection is pinged every ten minutes.
        connectOptions.setKeepAliveInterval(600);

        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                print("mqtt connection lost");
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                print("Executing @ Mqtt"+message);
                // Topics containing "DCON" are marked as master; anything else, such as the
                // "MCON/" slave topic, is marked as slave before dispatch.
                if(topic.contains("DCON"))
                    JavaBeanMultiMotor.setSubscribedTopic("master");
                else
                    JavaBeanMultiMotor.setSubscribedTopic("slave");
                 ((MotorStatusInterface) context).packetResponse(message.toString());

            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });

    }

    /**
     * Returns the client's connection state. With no client, it builds one from the given context,
     * starts an asynchronous connect, shows a toast and returns false. Callers therefore see false
     * until a later call after the connect succeeds.
     */
    public  Boolean mqttIsConnected(Context context) {
        try {
            if(client!=null) {
                client.isConnected();
                return client.isConnected();
            }
            else {
                setupMqttConnection(context);
                mqttConnect();
                GettingData.showToast(context,"client null");
                return false;
            }
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Starts an asynchronous connect with the shared options; subscribing waits for the success
     * callback because it needs an open connection.
     */
    public static void mqttConnect() {
        try {
            IMqttToken mqttToken = client.connect(connectOptions);
            mqttToken.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    print("setupMqttConnection success");
                    if(client!=null){
                        mqttSubscribe();
                    }

                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    print("setupMqttConnection failed");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

     static void mqttDisconnect() {
        try {
            client.unregisterResources();
            client.close();
            client.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * A unit that is not the master first subscribes to "MCON/" plus the slave ID at QoS 0. A
     * connected client then subscribes to "DCON/" plus its own unit ID, which the callback treats
     * as master.
     */
    private static void mqttSubscribe() {
        try {
            if(!JavaBeanMultiMotor.isMaster()) {

                String topic = "MCON/"+slaveUnitID;
                client.subscribe(topic,0);
            }
            if(client!=null && client.isConnected()) {
                String topic = "DCON/"+ unitID;
                int qos = 0;
                try {
                   IMqttToken subToken =  client.subscribe(topic, qos);
                   subToken.setActionCallback(new IMqttActionListener() {
                       @Override
                       public void onSuccess(IMqttToken asyncActionToken) {
                            print("subscribed");
                       }

                       @Override
                       public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            print("subscribe Failure");
                       }
                   });

                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }

        } catch (MqttException e) {
            print(e.getMessage());
        }
    }


    /**
     * Does nothing beyond a toast in view-only mode. Otherwise it opens an SMS draft when the unit
     * is not communicating and the button is "ON" or "sms". It retries the connection and shows
     * "Try Again!" when MQTT is down and Wi-Fi is off. In any other case it sends the formatted
     * message over the Wi-Fi socket or to topic DCON/<unit>/CMD. buttonPressed must not be null.
     */
    public static void publishCmdMQTT(String cmd, final Context context, String buttonPressed) {

        if(JavaBean.getIsViewOnly()==0){
            if(!JavaBean.getUnitCommunication()&&(buttonPressed.equals("ON")|| buttonPressed.equals("sms"))) {
                smsCommand(context, cmd);
                return;
            }
            if (client != null) {
                if(!client.isConnected()&&!JavaBean.getWificonnected()) {
                    // The try-again flag is set whenever the command is not sent and cleared on
                    // the send path below.
                    JavaBean.setIsTryAgain(true);
                    mqttConnect();
                    GettingData.showToast(context, "Try Again!");
                }
                else {
                    int randomNum = GettingData.generateRandomNumber();
                    String systemUser = JavaBean.getCurrentUser();
                    JavaBean.setIsTryAgain(false);
                    if(buttonPressed.equals("ON")){
                        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
                        // For "ON", stores the request number and the current time under
                        // "<unit>randomNumBlink", e.g. "5123@" followed by the date-time string.
                        sharedPreferences.edit().putString(unitID + "randomNumBlink", randomNum+"@"+GettingData.getCurrentDateTime()).apply();
                    }
                    String mobile = JavaBean.getLoginNumber();
                    String topic = "DCON/" + unitID + "/CMD";
                    // Example: number 5123, cmd "ON", user "A7", unit 1001 and mobile 9876543210
                    // give "DATA=5123-ad$ON@A7$A7!1001!$9876543210".
                    String message = "DATA="+randomNum+"-ad$"+cmd+"@" +systemUser+"$"+systemUser+ "!" + unitID +"!$"+mobile;
                    // Pause and resume commands mark the user with a leading 'U' or 'R'
                    if (JavaBean.getIsPauseTimerClicked()==1) {
                        // Only the first character of the user is replaced, e.g. "A7" becomes
                        // "U7".
                        StringBuilder stringBuilder = new StringBuilder(systemUser);
                        stringBuilder.setCharAt(0, 'U');
                        message = "DATA="+randomNum+"-ad$"+cmd+"@" + stringBuilder +"$"+ stringBuilder+ "!" + unitID +"!$"+mobile;
                        JavaBean.setIsPauseTimerClicked(0);
                    }
                    // Each flag is reset after use so it affects one command only; if both flags
                    // are 1, the resume form built here replaces the pause form.
                    if (JavaBean.getIsResumeClicked()==1) {
                        StringBuilder stringBuilder = new StringBuilder(systemUser);
                        stringBuilder.setCharAt(0, 'R');
                        message = "DATA="+randomNum+"-ad$"+cmd+"@" + stringBuilder +"$"+ stringBuilder+ "!" + unitID +"!$"+mobile;
                        JavaBean.setIsResumeClicked(0);
                    }
                    if(buttonPressed.equals("CommandWindow")){
                       // Keeps the final message text for the command window.
                       JavaBean.setCommandWindow(message);
                    }

                    try {

                        // With Wi-Fi connected, the socket is used even when MQTT is connected;
                        // the MQTT publish uses QoS 0 and is not retained.
                        if(JavaBean.getWificonnected()) {
                            sendMessage(message);
                        }else{
                            client.publish(topic, message.getBytes(), 0, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                JavaBean.setIsTryAgain(true);
                GettingData.showToast(context, "Mqtt not connected");
            }

        }else{
            GettingData.showToast(context,"Command cannot be published in view only mode!");
        }
    }
    /**
     * Writes on a new thread because Android forbids socket I/O on the main thread. println ends
     * the message with a line separator. Nothing is sent when JavaBean holds no socket.
     */
    private static void sendMessage(final String message) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (JavaBean.getSocket() != null) {
                        PrintWriter out = new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(JavaBean.getSocket().getOutputStream())), true);
                        out.println(message);
                        out.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Drops only the master "DCON/<unit>" subscription; a slave "MCON/" subscription is left in
     * place.
     */
    static void mqttUnSubscribe() {
        String topic = "DCON/" + unitID;
        try {
            if (client != null) {
                client.unsubscribe(topic);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }






    /**
     * Opens the messaging app with a draft instead of sending directly. The SIM detail must
     * contain "-", and its second part is taken as the number, e.g. "x-9876543210" gives
     * 9876543210.
     */
    private  static void smsCommand(final Context context, String cmd) {
        String simDetail = JavaBean.getSimDetail();
        if (!simDetail.equals("") && !simDetail.equals("null")) {
            String[] simsp = simDetail.split("-");
            String deviceMobNum = simsp[1];
            Uri uri = Uri.parse("smsto:" + deviceMobNum);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            String command = cmd;
            intent.putExtra("sms_body",command);
            try {
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            GettingData.showToast(context, "No device number");
        }

    }


    private static void  print(String msg){
        Log.d("setupMqttConnection", msg);
    }
}
