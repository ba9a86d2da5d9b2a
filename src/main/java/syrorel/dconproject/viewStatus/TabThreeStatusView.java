/*
 * Shows the third status tab: pump mode, phase, dry-run, overload, pressure and voltage-alert
 * settings of a unit. Mode status and last-sync time come from the live packet held in JavaBean.
 * The rest comes from comma fields of the first packet, whose dash-separated sub-fields each fill
 * a flag view and one or more value views. Voltage indication is not in the packet; it is read
 * from the "LoginFile" shared preferences under a key built from the unit id, so onCreate must
 * open the preferences before onCreateView triggers the first fill. The refresh button repeats
 * both setters and, when connected, sends three MQTT commands.
 */
package syrorel.dconproject.viewStatus;

import android.content.Context;
import android.content.SharedPreferences;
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

public class TabThreeStatusView extends Fragment implements GetPacketInfo {
    private TextView timerModeTV, manualModeTv, manualTimerTv, backwashModeTv;

    private TextView lastSynTv;
    private TextView phaseSensingTv, twoToThreePhaseEdTv, twoToThreePhaseDelayTv, onRelayTv;
    private TextView singlePhaseEdTv, powerOnDelayTv, starDeltaEd;
    private TextView dryRunSensingTv, sensingDelayTv;
    private TextView dryRunResumingTv, resumeDelayTv;
    private TextView threePhaseDryTv, twoPhaseDryTv;
    private TextView threePhaseOverloadTv, twoPhaseOverloadTv;
    TextView volIndicationTv, volAlertEdTv, lowVol3PTv, lowVol2PTv, highVol3PTv, highVol2PTv;
    TextView highPressureEdTv, highPressureLimitTv;
    TextView lowPressureEdTv, lowPressureLimitTv, lowPressureSensingDelayTv;

    /**
     * Shared labels used by setEDInTextView and by the mode switch, so every flag view shows the
     * same wording.
     */
    String enabledTxt = "Enabled";
    String disabledTxt = "Disabled";
    SharedPreferences sharedPreferences;

    private MQTTConnection mqttConnection;
    private Button refreshBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here, before onCreateView, because setPacket1Data reads the voltage indication
        // from it during the first fill.
        sharedPreferences = getContext().getSharedPreferences("LoginFile", Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_three_status_view, container, false);
        timerModeTV = view.findViewById(R.id.dispTimerModeTvID);
        manualTimerTv = view.findViewById(R.id.dispManualTimerId);
        manualModeTv = view.findViewById(R.id.dispManualModeId);
        backwashModeTv = view.findViewById(R.id.dispBackwashId);

        phaseSensingTv = view.findViewById(R.id.dispParameterPhaseId);
        twoToThreePhaseEdTv = view.findViewById(R.id.dispTwoToThreePhaseId);
        twoToThreePhaseDelayTv = view.findViewById(R.id.dispTwoToThreeDelayId);
        singlePhaseEdTv = view.findViewById(R.id.dispSinglePhaseEdTv);
        powerOnDelayTv = view.findViewById(R.id.dispPowerDelayID);
        starDeltaEd = view.findViewById(R.id.dispStarDeltaEdId);
        onRelayTv = view.findViewById(R.id.dispOnRelayId);

        dryRunSensingTv = view.findViewById(R.id.dispDryRunSenseId);
        sensingDelayTv = view.findViewById(R.id.dispDrySensingDelayId);
        dryRunResumingTv = view.findViewById(R.id.dispDryRunResumeId);
        resumeDelayTv = view.findViewById(R.id.dispDryResumingDelayId);

        threePhaseDryTv = view.findViewById(R.id.disp3PdryRunAmpsId);
        threePhaseOverloadTv = view.findViewById(R.id.disp3PoverloadAmpsId);
        twoPhaseDryTv = view.findViewById(R.id.disp2PdryrunAmpsId);
        twoPhaseOverloadTv = view.findViewById(R.id.disp2PoverloadAmpsId);
        highPressureEdTv = view.findViewById(R.id.dispHighPressureEdId);
        highPressureLimitTv = view.findViewById(R.id.dispHighPressureLimitId);
        lowPressureEdTv = view.findViewById(R.id.dispLowPressureEdId);
        lowPressureLimitTv = view.findViewById(R.id.dispLowPressureLimitId);
        lowPressureSensingDelayTv = view.findViewById(R.id.dispLowPressureSenseId);
        lastSynTv = view.findViewById(R.id.lastSynViewThreeTvID);
        volIndicationTv = view.findViewById(R.id.dispVolIndicationId);
        volAlertEdTv = view.findViewById(R.id.dispVoltageAlertEdId);
        highVol3PTv = view.findViewById(R.id.disp3PHighVolId);
        lowVol3PTv = view.findViewById(R.id.disp3PLowVolId);
        highVol2PTv = view.findViewById(R.id.disp2PHighVolId);
        lowVol2PTv = view.findViewById(R.id.disp2PLowVolId);
        refreshBtn = view.findViewById(R.id.refreshThreeViewID);
        // Used only by the refresh button. The two setters below write disjoint sets of views, so
        // their order here does not change the result.
        mqttConnection = new MQTTConnection();
        refreshBtnClick();
        setPacketLiveData();
        setPacket1Data();
        return view;
    }

    private void refreshBtnClick() {
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressed background for 200 ms, restored by the Handler below.
                refreshBtn.setBackgroundResource(R.drawable.view_status_btn_one);
                setPacketLiveData();
                setPacket1Data();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshBtn.setBackgroundResource(R.drawable.view_status_refresh_btn);
                    }
                }, 200);

                // Sent only while connected; the views above were redrawn from the packets already
                // stored.
                if (mqttConnection.mqttIsConnected(getContext())) {
                    mqttConnection.publishCmdMQTT("STA", getContext(), "");
                    mqttConnection.publishCmdMQTT("ST?", getContext(), "");
                    mqttConnection.publishCmdMQTT("VER", getContext(), "");
                }
            }
        });
    }

    /**
     * Reads first-packet fields 3 to 7, 14, 17 to 20, 32, 36 and 37, so the packet needs at least
     * 38 comma fields, and every dash sub-field read below must exist or indexing throws. For
     * example, field 6 "1-30" shows Enabled and "30 secs".
     */
    public void setPacket1Data() {
        String firstPacket = JavaBean.getFirstPacket();
        if (!firstPacket.equals("null")) {
            String[] packetSpt = firstPacket.split(",");
            String phaseSensing = packetSpt[3];
            setEDInTextView(phaseSensingTv, phaseSensing);
            String powerOnDelay = packetSpt[4];
            powerOnDelayTv.setText(powerOnDelay);
            String starDelta = packetSpt[5];
            setEDInTextView(starDeltaEd, starDelta);
            String twoForThreePhase = packetSpt[6];
            String[] twoForThreePhaseSpt = twoForThreePhase.split("-");
            setEDInTextView(twoToThreePhaseEdTv, twoForThreePhaseSpt[0]);
            String twoForThreePhaseTime = twoForThreePhaseSpt[1]+" secs";
            twoToThreePhaseDelayTv.setText(twoForThreePhaseTime);
            String onRelay = packetSpt[7];
            setEDInTextView(onRelayTv, onRelay);
            String singlePhase = packetSpt[14];
            setEDInTextView(singlePhaseEdTv, singlePhase);
            // Fields 17 (dry run) and 18 (overload) each hold the three-phase current, then the
            // two-phase current, joined by a dash, so "8-5" shows 8 for three phase and 5 for two
            // phase.
            String ampers = packetSpt[17];
            String[] amperSpt = ampers.split("-");
            threePhaseDryTv.setText(amperSpt[0] + " A");
            twoPhaseDryTv.setText(amperSpt[1] + "A");
            ampers = packetSpt[18];
            amperSpt = ampers.split("-");
            threePhaseOverloadTv.setText(amperSpt[0] + " A");
            twoPhaseOverloadTv.setText(amperSpt[1] + " A");
            // Resume field is a flag, then a delay; the delay is shown raw, with no unit appended.
            String dryRunResuming = packetSpt[19];
            String[] dryRunResumingSpt = dryRunResuming.split("-");
            setEDInTextView(dryRunResumingTv, dryRunResumingSpt[0]);
            resumeDelayTv.setText(dryRunResumingSpt[1]);

            String dryRunSensing = packetSpt[20];
            String[] dryRunSensingSpt = dryRunSensing.split("-");
            setEDInTextView(dryRunSensingTv, dryRunSensingSpt[0]);
            String dryRunSensingTime = dryRunSensingSpt[1]+" secs";
            sensingDelayTv.setText(dryRunSensingTime);
            // High pressure is flag-limit; low pressure adds a third part, the sensing delay, so
            // "1-2-10" shows Enabled, 2 and "10 secs".
            String highPressure = packetSpt[36];
            String[] highPressureSpt = highPressure.split("-");
            setEDInTextView(highPressureEdTv, highPressureSpt[0]);
            highPressureLimitTv.setText(highPressureSpt[1]);

            String lowPressure = packetSpt[37];
            String[] lowPressureSpt = lowPressure.split("-");
            setEDInTextView(lowPressureEdTv, lowPressureSpt[0]);
            lowPressureLimitTv.setText(lowPressureSpt[1]);
            String lowPressureTime = lowPressureSpt[2]+" secs";
            lowPressureSensingDelayTv.setText(lowPressureTime);

            String unitId = JavaBean.getUnitId();

            // Stored per unit by prefixing the unit id to the key. A missing entry defaults to
            // "enablePtoN" and shows Phase to Neutral; any other stored value shows Phase to
            // Phase.
            String saveVolIndication = sharedPreferences.getString(unitId + "voltageIndication", "enablePtoN");
            if (saveVolIndication.equals("enablePtoN")) {
                volIndicationTv.setText("Phase to Neutral");
            } else {
                volIndicationTv.setText("Phase to Phase");
            }

            // Five dash parts: flag, three-phase low, three-phase high, two-phase low and
            // two-phase high. For example, "1-180-260-300-450" shows Enabled, 180 V, 260 V, 300 V
            // and 450 V.
            String volAlert = packetSpt[32];
            String[] volAlertSpt = volAlert.split("-");
            setEDInTextView(volAlertEdTv, volAlertSpt[0]);
            String v3PLow = volAlertSpt[1];
            v3PLow = v3PLow+" V";
            lowVol3PTv.setText(v3PLow);
            String v3PHigh = volAlertSpt[2];
            v3PHigh = v3PHigh+" V";
            highVol3PTv.setText(v3PHigh);
            String v2PLow = volAlertSpt[3];
            v2PLow = v2PLow+" V";
            lowVol2PTv.setText(v2PLow);
            String v2PHigh = volAlertSpt[4];
            v2PHigh = v2PHigh+" V";
            highVol2PTv.setText(v2PHigh);
        }
    }

    /**
     * Only the exact text "1" reads as Enabled; anything else shows Disabled.
     */
    private void setEDInTextView(TextView liveLightTv, String liveValue) {
        if (liveValue.equals("1")) {
            liveLightTv.setText(enabledTxt);
        } else {
            liveLightTv.setText(disabledTxt);
        }
    }

    /**
     * Live field 9 starts with a mode code before its first dash. Codes 1 to 4 each enable one of
     * the four mode views and disable the rest, "0" disables all four, and any other code leaves
     * them as they were.
     */
    public void setPacketLiveData() {
        String livePacket = JavaBean.getLivePacket();
        String[] livePacketSpt = livePacket.split(",");
        String modesAndBackWashNEmStatus = livePacketSpt[9];

        String[] modesAndBackWashNEmStatusSpt = modesAndBackWashNEmStatus.split("-");
        String modesAndBackWashLiveStatus = modesAndBackWashNEmStatusSpt[0];
        switch (modesAndBackWashLiveStatus) {
            case "0": // no mode
                timerModeTV.setText(disabledTxt);
                manualTimerTv.setText(disabledTxt);
                manualModeTv.setText(disabledTxt);
                backwashModeTv.setText(disabledTxt);
                break;
            case "1": // timer Mode
                // The first argument is the view marked Enabled, so argument order alone decides
                // which mode shows; for code 2 the manual timer view goes first.
                setTimerModeEDTv(timerModeTV, manualTimerTv, manualModeTv, backwashModeTv);
                break;
            case "2": // manual timer
                setTimerModeEDTv(manualTimerTv, timerModeTV, manualModeTv, backwashModeTv);
                break;
            case "3": // single manual mode
                setTimerModeEDTv(manualModeTv, manualTimerTv, timerModeTV, backwashModeTv);
                break;
            case "4": // back wash mode
                setTimerModeEDTv(backwashModeTv, manualTimerTv, manualModeTv, timerModeTV);
                break;
        }

        // Sync time is the piece after the first '!' in live field 2; without a '!' the zero
        // placeholder is shown.
        String lastUpdatedDate = "0000-00-00 00:00:00";
        if (livePacketSpt[2].contains("!")) {
            lastUpdatedDate = livePacketSpt[2].split("!")[1];
        }
        String lastSycAt ="Last Sync @ "+ lastUpdatedDate;
        lastSynTv.setText(lastSycAt);
    }

    /**
     * Marks the first view Enabled and the other three Disabled; the parameter names do not limit
     * which views may be passed in each slot.
     */
    private void setTimerModeEDTv(TextView timerEd, TextView manualTimer, TextView manualMode, TextView backWashMde) {
        timerEd.setText(enabledTxt);
        manualTimer.setText(disabledTxt);
        manualMode.setText(disabledTxt);
        backWashMde.setText(disabledTxt);
    }

    /**
     * Required by GetPacketInfo; this tab shows nothing from packet 4.
     */
    @Override
    public void setPacket4Data() {

    }
}
