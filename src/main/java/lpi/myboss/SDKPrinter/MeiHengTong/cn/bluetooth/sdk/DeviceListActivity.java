/*
 * Builds its layout in code: a Scan button above a list. The list is first filled with the bonded
 * devices; devices found by a scan are added as the registered receiver hears ACTION_FOUND. names
 * and addresses are parallel lists kept in step by add, so a click position picks the matching
 * address. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package lpi.myboss.SDKPrinter.MeiHengTong.cn.bluetooth.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices (and those a scan finds); the one tapped goes back to the
 * caller as EXTRA_DEVICE_ADDRESS with RESULT_OK.
 */
public class DeviceListActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter adapter;
    private ArrayAdapter<String> names;
    /**
     * Same index as the label in names, one entry per listed device; it is also the duplicate
     * check used by the receiver.
     */
    private final List<String> addresses = new ArrayList<>();

    /**
     * Skips a device whose address is already listed, so a paired device that a scan finds again
     * is not shown twice.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && !addresses.contains(device.getAddress())) {
                    add(device);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that leaving by back, or any exit other than a tap on a device, reports
        // RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);
        setTitle("Pilih printer");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button scan = new Button(this);
        scan.setText("Scan");
        ListView list = new ListView(this);
        root.addView(scan);
        root.addView(list);
        setContentView(root);

        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(names);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // Stops any running scan before the screen closes with the chosen address.
                    adapter.cancelDiscovery();
                }
                Intent result = new Intent();
                result.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });

        adapter = BluetoothAdapter.getDefaultAdapter();
        // Registered before any scan can start, so no ACTION_FOUND broadcast is missed.
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        if (adapter != null) {
            Set<BluetoothDevice> paired = adapter.getBondedDevices();
            if (paired != null) {
                for (BluetoothDevice device : paired) {
                    add(device);
                }
            }
        }
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // A scan already running is cancelled and a fresh one is started, so each tap
                    // restarts discovery.
                    if (adapter.isDiscovering()) {
                        adapter.cancelDiscovery();
                    }
                    adapter.startDiscovery();
                }
            }
        });
    }

    /**
     * The only place that grows the two lists, which keeps their indices aligned; the label shows
     * the name above the address.
     */
    private void add(BluetoothDevice device) {
        addresses.add(device.getAddress());
        names.add(device.getName() + "\n" + device.getAddress());
    }

    @Override
    protected void onDestroy() {
        // Stops discovery this screen may have started, then drops the receiver registered in
        // onCreate.
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
