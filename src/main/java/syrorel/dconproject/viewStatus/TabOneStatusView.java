/*
 * Fills the first status tab of a unit from packets held as comma-separated strings in JavaBean.
 * The live packet supplies the serial number, network range, SIM detail and last-sync time. The
 * first, fifth, sixth and eighth packets supply the light schedule, network time, CT coil rating,
 * software version, battery and feedback flags, and master valves. Each setter reads its packet
 * afresh, splits it on commas and its sub-fields on dashes, then writes to the text views bound in
 * onCreateView, so those views must be bound before any setter runs. The same five setters run at
 * view creation, on the refresh button and through repaintAll.
 */
package syrorel.dconproject.viewStatus;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import syrorel.dconproject.GetPacketInfo;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.MQTTConnection;
import syrorel.dconproject.R;

public class TabOneStatusView extends Fragment implements GetPacketInfo{
    private TextView unitSerialNumTv, networkRangeTv;
    private MQTTConnection mqttConnection;
    private Button refreshBtn;

    private TextView lastSynTv, deviceDetailTv, softwareVerTv;
    private TextView batteryVolTv, batteryPercentTv;
    private TextView lightEDTv, lightOnTimeTv, lightOffTimeTv;
    private TextView valveFbTv, transformerFbTv;
    private TextView networkTimeTv;
    private TextView ctCoilTypeTv;
    private TextView masterValve1Tv, masterValve2Tv;
    private CountDownTimer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up only here; every setter below writes to these fields, so they stay
        // null until this method has run.
        View view = inflater.inflate(R.layout.tab_one_status_view, container, false);

        lightEDTv = view.findViewById(R.id.lightEDtvId);
        lightOnTimeTv = view.findViewById(R.id.lightOnTimeTvId);
        lightOffTimeTv = view.findViewById(R.id.lightOffTimeTvId);
        valveFbTv = view.findViewById(R.id.valveFbEDId);
        transformerFbTv = view.findViewById(R.id.transformerFbEDId);
        networkTimeTv = view.findViewById(R.id.networkTimeEDId);
        networkRangeTv = view.findViewById(R.id.networkRangeTvId);
        ctCoilTypeTv = view.findViewById(R.id.ctCoilValueId);
        masterValve1Tv = view.findViewById(R.id.master1ValveId);
        masterValve2Tv = view.findViewById(R.id.master2ValveId);
        batteryVolTv = view.findViewById(R.id.batteryVolId);
        batteryPercentTv = view.findViewById(R.id.batteryPercentId);
        deviceDetailTv = view.findViewById(R.id.deviceDetailId);
        unitSerialNumTv = view.findViewById(R.id.unitSerialNumId);
        softwareVerTv = view.findViewById(R.id.softwareVerID);
        lastSynTv = view.findViewById(R.id.lastSynViewOneTvID);
        refreshBtn = view.findViewById(R.id.refreshOneViewID);
        // Used only by the refresh button, to check connectivity and send commands.
        mqttConnection = new MQTTConnection();
        refreshBtnClick();
        // Initial fill from whatever JavaBean holds now; the packet 1, 5, 6 and 8 setters skip a
        // packet equal to the text "null", but the live setter has no such check and needs a live
        // packet already present.
        setPacketLiveData();
        setPacket1Data();
        setPacket5Data();
        setPacket6Data();
        setPacket8Data();
        return view;
    }



    private void refreshBtnClick() {
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the pressed background; the Handler below restores the refresh drawable
                // 200 ms later on the thread running this click.
                refreshBtn.setBackgroundResource(R.drawable.view_status_btn_one);
                setPacketLiveData();
                setPacket1Data();
                setPacket5Data();
                setPacket6Data();
                setPacket8Data();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshBtn.setBackgroundResource(R.drawable.view_status_refresh_btn);
                    }
                }, 200);

                // Commands go out only while connected; the redraw above used the packets already
                // stored, not any reply to these commands.
                if (mqttConnection.mqttIsConnected(getContext())) {
                    mqttConnection.publishCmdMQTT("STA", getContext(), "");
                    mqttConnection.publishCmdMQTT("ST?", getContext(), "");
                    mqttConnection.publishCmdMQTT("VER", getContext(), "");
                }
            }
        });
    }


    /**
     * Needs at least 13 comma fields, and field 1 must contain a dash: the piece after the first
     * dash becomes the serial, so "ab-1234" shows "1234". Field 12 is shown as the range
     * unchanged.
     */
    public void setPacketLiveData() {
        String livePacket = JavaBean.getLivePacket();
        String[] livePacketSpt = livePacket.split(",");
        String remtId = livePacketSpt[1].split("-")[1];

        unitSerialNumTv.setText(remtId);
        String range = livePacketSpt[12];
        networkRangeTv.setText(range);

        String simDetail = JavaBean.getSimDetail();
        // Any SIM detail containing the substring "null" anywhere shows "No Detail".
        if(simDetail.contains("null")){
            deviceDetailTv.setText("No Detail");
        }else{
            deviceDetailTv.setText(simDetail);
        }

        String lastUpdatedDate = "0000-00-00 00:00:00";
        // The sync time is the piece after the first '!' in field 2, so "x!12:00" shows "Last Sync
        // @ 12:00"; without a '!' the zero placeholder is shown.
        if (livePacketSpt[2].contains("!")) {
            lastUpdatedDate = livePacketSpt[2].split("!")[1];
        }
        String lastSycAt ="Last Sync @ "+ lastUpdatedDate;
        lastSynTv.setText(lastSycAt);
    }

    /**
     * Field 8 is a dash triple of flag, on time and off time, so "1-18:00-06:00" shows Enabled,
     * 18:00 and 06:00. The packet needs at least 25 fields, because field 24 holds the CT coil
     * code.
     */
    public void setPacket1Data() {
        String firstPacket =JavaBean.getFirstPacket();
        if(!firstPacket.equals("null")){
            String[] packetSpt = firstPacket.split(",");
            String lightWithTime = packetSpt[8];
            String[] lightWithTimeSpt = lightWithTime.split("-");
            String lightED = lightWithTimeSpt[0];
            String lightOnTime = lightWithTimeSpt[1];
            String lightOffTime = lightWithTimeSpt[2];

            setEDInTextView(lightEDTv, lightED);
            lightOnTimeTv.setText(lightOnTime);
            lightOffTimeTv.setText(lightOffTime);

            String networkTime = packetSpt[10];
            setEDInTextView(networkTimeTv, networkTime);

            String ctCoilVal= packetSpt[24];
            String ctCoilData = setCtCoil(ctCoilVal);
            ctCoilTypeTv.setText(ctCoilData);
        }
    }

    /**
     * Maps codes 0 to 5 to ampere ratings and appends " A", so "3" becomes "200 A"; an unlisted
     * code such as "9" passes through as "9 A".
     */
    private String setCtCoil(String liveVal) {
        // Unknown codes are shown as received
        String ctCoilData = liveVal;
        switch (liveVal){
            case "0":
                ctCoilData = "30";
                break;
            case "1":
                ctCoilData = "100";
                break;
            case "2":
                ctCoilData = "150";
                break;
            case "3":
                ctCoilData = "200";
                break;
            case "4":
                ctCoilData = "250";
                break;
            case "5":
                ctCoilData = "50";
                break;
        }
        ctCoilData = ctCoilData +" A";
        return ctCoilData;
    }

    private void setPacket5Data() {
        String fifthPacket = JavaBean.getFifthPacket();
        if(!fifthPacket.equals("null")){
            String[] packetSpt = fifthPacket.split(",");
            // Field 4 of the fifth packet is shown as the software version without change.
            String softwareVer = packetSpt[4];
            softwareVerTv.setText(softwareVer);
        }
    }

    private void setPacket6Data() {
        String sixthPacket = JavaBean.getSixthPacket();
        if(sixthPacket.equals("null")){
            return;
        }
        String[] packetSpt = sixthPacket.split(",");
        // Field 14 holds voltage and percent joined by a dash, so "12.6-80" shows "12.6 V" and "80
        // %"; at least 15 fields and one dash are needed.
        String battValNPercent = packetSpt[14];
        String[] battValNPercentSpt = battValNPercent.split("-");
        String battVal = battValNPercentSpt[0];
        battVal = battVal +" V";
        batteryVolTv.setText(battVal);
        String battPercent = battValNPercentSpt[1];
        battPercent = battPercent +" %";
        batteryPercentTv.setText(battPercent);

    }

    private void setPacket8Data() {
        String eighthPacket = JavaBean.getEighthPacket();
        if(!eighthPacket.equals("null")) {
            String[] packetSpt = eighthPacket.split(",");
            // Fields 7 and 8 are enable flags, and field 11 holds two master valve values
            // separated by a dash.
            String valveFb = packetSpt[7];
            setEDInTextView(valveFbTv, valveFb);

            String transformer = packetSpt[8];
            setEDInTextView(transformerFbTv, transformer);

            String networkRange = packetSpt[9];
            String[] networkRangeSpt = networkRange.split("-");

            String masterValve = packetSpt[11];
            String[] masterValueSpt = masterValve.split("-");
            String master1 = masterValueSpt[0];

            // A value of "0" in either half shows "No Master Valve" instead of the number.
            if (master1.equals("0")) {
                String noMaster="No Master Valve";
                masterValve1Tv.setText(noMaster);
            } else {
                masterValve1Tv.setText(master1);
            }

            String master2 = masterValueSpt[1];
            if (master2.equals("0")) {
                String noMaster="No Master Valve";
                masterValve2Tv.setText(noMaster);
            } else {
                masterValve2Tv.setText(master2);
            }
        }
    }

    /**
     * Only the exact text "1" reads as Enabled; "0", an empty string or any other value shows
     * Disabled.
     */
    private void setEDInTextView(TextView liveLightTv, String liveValue) {
        if (liveValue.equals("1")) {
            liveLightTv.setText("Enabled");
        } else {
            liveLightTv.setText("Disabled");
        }
    }

    /**
     * Public entry for outside code; it redraws with the same five setters, in the same order, as
     * onCreateView.
     */
    public void repaintAll() {
        setPacketLiveData();
        setPacket1Data();
        setPacket5Data();
        setPacket6Data();
        setPacket8Data();
    }

    /**
     * Required by GetPacketInfo; this tab shows nothing from packet 4.
     */
    @Override
    public void setPacket4Data() {

    }

}
