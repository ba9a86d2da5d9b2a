package syrorel.dconproject;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Admin view of the raw packets of the selected unit as JavaBean holds them (from the dashboard
 * reply and the MQTT packets MotorStatus stores). Read only: a swipe repaints at once, and while
 * the screen is shown it repaints every 5 s, so packets that arrive meanwhile appear.
 */
public class DebugWindow extends AppCompatActivity implements GetPacketInfo {
    private static final long REPAINT_MILLIS = 5000;

    private TextView debugTV;
    private SwipeRefreshLayout swipeRefreshLayout;
    private final Handler handler = new Handler();
    private final Runnable repaint = new Runnable() {
        @Override
        public void run() {
            setPacketLiveData();
            handler.postDelayed(this, REPAINT_MILLIS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_window);

        debugTV = findViewById(R.id.debugWindowTVID);
        swipeRefreshLayout = findViewById(R.id.debugWindowRefreshID);
        setTitle("Debug - " + JavaBean.getUnitId());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The swipe calls setPacket1Data, setPacketLiveData and setPacket4Data of this screen.
        GettingData.swipeToRefresh(swipeRefreshLayout, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(repaint);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(repaint);
    }

    /**
     * One block per packet: its label, then the packet text as stored ("null" or empty when the
     * packet has not been received).
     */
    @Override
    public void setPacketLiveData() {
        StringBuilder text = new StringBuilder();
        appendPacket(text, "Server time", JavaBean.getServerTime());
        appendPacket(text, "Live packet", JavaBean.getLivePacket());
        appendPacket(text, "Packet 1", JavaBean.getFirstPacket());
        appendPacket(text, "Packet 2", JavaBean.getSecondPacket());
        appendPacket(text, "Packet 4", JavaBean.getFourthPacket());
        appendPacket(text, "Packet 5", JavaBean.getFifthPacket());
        appendPacket(text, "Packet 6", JavaBean.getSixthPacket());
        appendPacket(text, "Packet 8", JavaBean.getEighthPacket());
        appendPacket(text, "Packet 9", JavaBean.getNinthPacket());
        appendPacket(text, "Packet 12", JavaBean.gettwoelthPacket());
        appendPacket(text, "Last command", JavaBean.getCommandWindow());
        debugTV.setText(text);
        swipeRefreshLayout.setRefreshing(false);
    }

    private void appendPacket(StringBuilder text, String label, String packet) {
        text.append(label).append(" :\n").append(packet).append("\n\n");
    }

    /**
     * All packets are painted together by setPacketLiveData.
     */
    @Override
    public void setPacket1Data() {
    }

    @Override
    public void setPacket4Data() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
