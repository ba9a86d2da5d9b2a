package syrorel.dconproject.dashboardSettings;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import syrorel.dconproject.GettingData;
import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every unit from the get_devices_1 response and lets the user tick up to 20 serial numbers.
 * The ticked set is kept in the "LoginFile" preferences under "selectedUnitArrayList". Search
 * narrows the rows by serial suffix or location text.
 */
public class ListAllDevices extends AppCompatActivity  {

    private CustomAllDeviceAdapter customAllDeviceAdapter;
    private ListView listView;
    /**
     * serialNumberArrayList and locationNameArrayList are parallel: index a holds one unit's
     * serial and its location. The two filter lists hold the rows the adapter shows, and a row
     * position indexes them, not the full lists.
     */
    private ArrayList<String> locationNameArrayList, serialNumberArrayList, filterUnitSerialArrayList, filterUnitLocationArrayList;
    /**
     * LinkedHashSet keeps the order in which units were ticked.
     */
    private Set<String> selectedUnitArrayList;
    private SharedPreferences sharedPreferences;
    private RequestQueue createVolleyObject;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_all_devices);
        listView = findViewById(R.id.listViewAllDeviceID);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        sharedPreferences = getSharedPreferences("LoginFile", Context.MODE_PRIVATE);

        serialNumberArrayList = new ArrayList<>();
        locationNameArrayList = new ArrayList<>();
        selectedUnitArrayList = new LinkedHashSet<>();
        filterUnitSerialArrayList = new ArrayList<>();
        filterUnitLocationArrayList = new ArrayList<>();

        createVolleyObject = Volley.newRequestQueue(this);

        String account = getSharedPreferences("tokenFile",MODE_PRIVATE).getString("token",null);

        String ipAddress = JavaBean.getIpAddress(this);

        // The dialog cannot be cancelled by the user, so both the response and the error listener
        // must dismiss it.
        createProgressDialog();

        // The query is appended straight onto ipAddress, so that prefix must already end where a
        // query parameter can start.
        makeServiceCall(ipAddress+"action=get_devices_1&p=app&product=DCON&token_id="+account);

    }

    /**
     * Copies the full lists into the filter lists so the first view shows every unit. It then
     * loads the saved selection before the adapter is built, so stored ticks appear on the first
     * draw.
     */
    private void getResponse() {
        // serialNumberArrayList hold value obtained in json response
        // if it is not null then do further..
        if (serialNumberArrayList != null) {
            filterUnitSerialArrayList.addAll(serialNumberArrayList);
            filterUnitLocationArrayList.addAll(locationNameArrayList);
            // Must run before adapter(), because the adapter is handed the selection set reference
            // that this call replaces.
            getSharedPreferences();
            adapter();
            listItemClick();
        } else {
            setTitle("Select Unit");
        }

    }

    void createProgressDialog()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Each element of the "DCON" array is one string of the form "location ~ serial".
     */
    void makeServiceCall(String URL) {

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                // the third param is a listener class which will receive the response
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed before parsing so the dialog closes even when parsing throws.
                        progressDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            JSONArray loginArray = jsonObject.getJSONArray("DCON");
                            for (int a = 0; a < loginArray.length(); a++)
                            {
                                String location_serial = loginArray.getString(a);
                                // Example: "Pump House ~ 123" gives location "Pump House" and
                                // serial "123". Any text after a second " ~ " is ignored. An entry
                                // with no " ~ " is skipped so that the two lists stay parallel.
                                String[] parts = location_serial.split(" ~ ");
                                if (parts.length < 2) {
                                    continue;
                                }
                                String location_name = parts[0];
                                String serial_no = parts[1];
                                locationNameArrayList.add(location_name);
                                serialNumberArrayList.add(serial_no);

                            }
                            // Only reached when the whole array parsed; on JSONException no
                            // adapter or click listener is set up.
                            getResponse();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            GettingData.showToast(ListAllDevices.this, e.toString());
                        }

                    }
                },
                // the last param is a listener that will receive notifications if any error occur
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressDialog.dismiss();
                        String errorMessage = error.toString();
                        GettingData.showToast(ListAllDevices.this,errorMessage);

                    }
                }
        );
        createVolleyObject.add(stringRequest);
    }

    /**
     * Replaces the selection set with the stored one. The "selected/total" title is only set when
     * a stored set exists.
     */
    private void getSharedPreferences() {

        // selectedUnitArrayList holds the selected unit.
        selectedUnitArrayList = sharedPreferences.getStringSet("selectedUnitArrayList", null);

        // if the selectedUnitArrayList is null then create a new LinkedHashSet
        if (selectedUnitArrayList == null) {
            selectedUnitArrayList = new LinkedHashSet<>();
        } else {
            selectedUnitArrayList = new LinkedHashSet<>(selectedUnitArrayList);
            // get the size of the obtained unit
            int selectedUnitArrayListSize = selectedUnitArrayList.size();
            // get the size of the unit obtained from the user device.
            int serialNumberArrayListSize = serialNumberArrayList.size();
            // display the unit
            setTitle("Units - " + selectedUnitArrayListSize + "/" + serialNumberArrayListSize);
        }
    }

    /**
     * position refers to the filtered rows on screen, so the serial is read from
     * filterUnitSerialArrayList.
     */
    private void listItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // serial number of the clicked row in the filtered list
                String serialNumber = filterUnitSerialArrayList.get(position);
                // if the selected unit array contains the serial no then remove it since it is unchecked
                if (selectedUnitArrayList.contains(serialNumber)) {
                    // Unticking is always allowed; the limit of 20 below applies only to adding.
                    selectedUnitArrayList.remove(serialNumber);
                } else {
                    // else add that serial no if the size of the selectedUnitArrayList is less than 20
                    if (selectedUnitArrayList.size() < 20)
                        selectedUnitArrayList.add(serialNumber);
                    else
                        GettingData.showToast(ListAllDevices.this,"Reached maximum");
                }
                // Runs even when the limit blocked the add, which rewrites the same set and
                // redraws.
                storeSelectedUnits();
            }
        });
    }

    /**
     * Writes the set with two separate editors, removing the key and then putting it again. It
     * then refreshes the title and the list.
     */
    private void storeSelectedUnits() {

        // remove the stored set, then store the current one
        sharedPreferences.edit().remove("selectedUnitArrayList").apply();
        sharedPreferences.edit().putStringSet("selectedUnitArrayList", selectedUnitArrayList).apply();

        // store the size of the selectedUnitArrayList
        int selectedUnitArrayListSize = selectedUnitArrayList.size();
        // store the size of all units obtained
        int filterUnitLocationArraySize = serialNumberArrayList.size();

        // The total is the full unit count, not the filtered one: 3 ticked of 12 units shows
        // "Units - 3/12" whatever the search text.
        setTitle("Units - " + selectedUnitArrayListSize + "/" + filterUnitLocationArraySize);

        // adapter
        adapter();
    }

    /**
     * The adapter is created once. Later calls pass the current list references, which doFilter
     * may have swapped for new lists.
     */
    private void adapter() {

        // check if customAllDeviceAdapter is null, then create a new custom adapter
        // else reload
        if (customAllDeviceAdapter == null) {
            customAllDeviceAdapter = new CustomAllDeviceAdapter(ListAllDevices.this, filterUnitSerialArrayList, filterUnitLocationArrayList, selectedUnitArrayList);
            listView.setAdapter(customAllDeviceAdapter);
        } else {
            customAllDeviceAdapter.reloadData(filterUnitSerialArrayList, filterUnitLocationArrayList, selectedUnitArrayList);
        }
    }

    /**
     * The search menu is set up only when the serial list exists. Submit and every keystroke both
     * run the same filter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // if unit is obtained from the user device then load the option layout
        if (serialNumberArrayList != null) {
            // inflate the layout in the action bar menu
            getMenuInflater().inflate(R.menu.admin_menu, menu);
            // get the search manager
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // set menu id
            MenuItem searchItemMenu = menu.findItem(R.id.unitActionSearch);
            // get the search view
            SearchView searchView = (SearchView) searchItemMenu.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Lets the search view widen across the whole action bar.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    doFilter(s);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    doFilter(s);
                    return false;
                }

            });
        }
        return true;
    }

    /**
     * An empty query assigns the full lists themselves, not copies, so the filter lists then alias
     * the source lists. Otherwise a unit matches when its serial ends with the query or its
     * location contains it, ignoring case. Example: "23" matches serial "A123" and location "Block
     * 23".
     */
    private void doFilter(String s) {
        // temp array to hold the searched serial no obtained
        ArrayList<String> searchArray = new ArrayList<>();
        // temp array to hold the searched location obtained
        ArrayList searchLocation = new ArrayList();

        // if search text is empty then it contains all the location name and serial no of devices
        if (s.isEmpty()) {
            filterUnitSerialArrayList = serialNumberArrayList;
            filterUnitLocationArrayList = locationNameArrayList;
        } else {

            // going through every serial no of the devices
            for (int a = 0; a < serialNumberArrayList.size(); a++) {

                // x holds the serial no of the map
                String x = serialNumberArrayList.get(a);
                // if the text typed in the search field , the last x digits are matched, then show those digits
                // lower case also checked
                // a serial no can be eg:123, if the last digit 3 is typed , then it is shown and also
                // the location matching those digit searched will be shown
                if (x.toLowerCase().endsWith(s.toLowerCase()) || locationNameArrayList.get(a).toLowerCase().contains(s.toLowerCase())) {
                    // get the position of x or serial no. in the array
                    int index = serialNumberArrayList.indexOf(x);
                    // add the searched serial no to the searchArray
                    searchArray.add(x);
                    // add the searched location name associated with the serial no. or map no. to the searchLocation array
                    searchLocation.add(locationNameArrayList.get(index));
                }

            }
            filterUnitSerialArrayList = searchArray;
            filterUnitLocationArrayList = searchLocation;
        }
        adapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Both cases still fall through to the superclass call after the switch.
        switch (menuItem.getItemId()) {

            case android.R.id.home:
                finish();
                break;
                // on press this option the select units should be clear and stored as well
            case R.id.unSelectAllAdminMenuID:
                // Clears the set in place; storing it then sets the title to "Units - 0/N".
                selectedUnitArrayList.clear();
                storeSelectedUnits();

        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        createVolleyObject.stop();
        super.onDestroy();
    }

}
