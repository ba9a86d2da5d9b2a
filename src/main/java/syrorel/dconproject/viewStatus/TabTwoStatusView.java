/*
 * Shows the second status tab: phase sensing, star-delta, log alert and SMS alert of a unit, plus
 * the last-sync time. setPacket1Data reads the first packet and keeps its SMS mode field in
 * smsMode. setPacketLiveData then combines that value with the live packet's sent-message count,
 * so packet 1 must be read first for the SMS line to appear. The refresh button and setData both
 * rerun only setPacket1Data.
 */
package syrorel.dconproject.viewStatus;

import android.os.Bundle;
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
import syrorel.dconproject.ViewStatusInterface;

public class TabTwoStatusView extends Fragment implements GetPacketInfo, ViewStatusInterface {
    private TextView starDeltaTv;
    private TextView logAlertTv, smsAlertTv;

    private TextView lastSynTv;
    private TextView phaseSensingTv;
    private String smsMode;

    private String enabledTxt = "Enabled";
    private String disabledTxt = "Disabled";
    private MQTTConnection mqttConnection;
    private Button refreshBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_two_status_view, container, false);
        phaseSensingTv = view.findViewById(R.id.dispPhaseEDId);
        smsAlertTv = view.findViewById(R.id.dispSmsAlertId);
        logAlertTv = view.findViewById(R.id.dispLogAlertId);
        starDeltaTv = view.findViewById(R.id.dispStarDeltaId);
        lastSynTv = view.findViewById(R.id.lastSynViewTwoTvID);
        refreshBtn = view.findViewById(R.id.refreshTwoViewID);
        mqttConnection = new MQTTConnection();
        refreshBtnClick();
        // Packet 1 is read first so smsMode is set when the live setter runs; in the other order,
        // the SMS view would stay unset on first display.
        setPacket1Data();
        setPacketLiveData();
        return view;
    }

    private void refreshBtnClick() {
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBtn.setBackgroundResource(R.drawable.view_status_btn_one);
                // Only packet 1 is reread here, so the SMS alert text and sync time keep the
                // values from the last setPacketLiveData call.
                setPacket1Data();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshBtn.setBackgroundResource(R.drawable.view_status_refresh_btn);
                    }
                }, 200);

                if (mqttConnection.mqttIsConnected(getContext())) {
                    mqttConnection.publishCmdMQTT("STA", getContext(), "");
                    mqttConnection.publishCmdMQTT("ST?", getContext(), "");
                    mqttConnection.publishCmdMQTT("VER", getContext(), "");
                }
            }
        });
    }

    public void setPacket1Data() {
        String firstPacket = JavaBean.getFirstPacket();
        if (!firstPacket.equals("null")) {
            String[] packetSpt = firstPacket.split(",");
            String phaseSensing = packetSpt[3];
            setEDInTextView(phaseSensingTv, phaseSensing);
            String starDelta = packetSpt[5];
            setEDInTextView(starDeltaTv, starDelta);
            // Field 11 is kept rather than shown; setPacketLiveData uses it to choose the SMS
            // line.
            smsMode = packetSpt[11];
            String logAlert = packetSpt[14];
            setEDInTextView(logAlertTv, logAlert);
        }
    }

    private void setEDInTextView(TextView liveLightTv, String liveValue) {
        if (liveValue.equals("1")) {
            liveLightTv.setText(enabledTxt);
        } else {
            liveLightTv.setText(disabledTxt);
        }
    }

    public void setPacketLiveData() {
        String livePacket = JavaBean.getLivePacket();
        String[] livePacketSpt = livePacket.split(",");

        // While smsMode is null, because no first packet other than "null" has been read, the SMS
        // view is left untouched. Mode "1" appends live field 17, giving for example "Enabled -
        // sent msg 3", and needs at least 18 live fields.
        if (smsMode != null) {
            if (smsMode.equals("1")) {
                String smsAlertLiveStatus = enabledTxt + " - sent msg " + livePacketSpt[17];
                smsAlertTv.setText(smsAlertLiveStatus);
            } else {
                smsAlertTv.setText(disabledTxt);
            }
        }

        // Sync time is the piece after the first '!' in live field 2; otherwise the zero
        // placeholder is shown.
        String lastUpdatedDate = "0000-00-00 00:00:00";
        if (livePacketSpt[2].contains("!")) {
            lastUpdatedDate = livePacketSpt[2].split("!")[1];
        }
        String lastSycAt ="Last Sync @ "+ lastUpdatedDate;
        lastSynTv.setText(lastSycAt);
    }

    /**
     * ViewStatusInterface entry point; it rereads packet 1 only, so the SMS alert and sync lines
     * are not refreshed.
     */
    @Override
    public void setData() {
        setPacket1Data();
    }

    /**
     * Required by GetPacketInfo; this tab shows nothing from packet 4.
     */
    @Override
    public void setPacket4Data() {

    }
}
