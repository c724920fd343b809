/*
 * Builds its layout in code: a coordinates line, address and postal-code fields, and two buttons.
 * locate fills location and the fields from the providers' last known positions and the geocoder.
 * It runs at start, on "Lokasi Saat Ini" and after a permission grant, and choose returns a result
 * only once location is set. No live updates are requested, so the position is only as fresh as
 * the providers' last fix.
 */
package lpi.myboss.Fungsi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

/**
 * Location picker. It starts at the device's last known position, fills the address and postal
 * code from it where the geocoder knows them, lets the user correct both, and returns them with
 * the coordinates ("s_data_alamat", "s_data_kode_pos", "s_data_latitude", "s_data_longitude")
 * under the result code given as the "intCode" extra.
 */
public class ActivityMaps extends Activity {

    private TextView coordinatesView;
    private EditText addressInput;
    private EditText postalCodeInput;
    /**
     * Null until locate finds a position, and choose refuses to return before then.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pilih Lokasi");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        coordinatesView = new TextView(this);
        addressInput = new EditText(this);
        addressInput.setHint("Alamat");
        postalCodeInput = new EditText(this);
        postalCodeInput.setHint("Kode Pos");
        postalCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button refresh = new Button(this);
        refresh.setText("Lokasi Saat Ini");
        Button choose = new Button(this);
        choose.setText("Pilih Lokasi");
        root.addView(coordinatesView);
        root.addView(addressInput);
        root.addView(postalCodeInput);
        root.addView(refresh);
        root.addView(choose);
        setContentView(root);

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate();
            }
        });
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose();
            }
        });
        locate();
    }

    /** Takes the freshest last known position of the GPS and network providers. */
    private void locate() {
        // Either fine or coarse permission is enough. With neither, it asks for both and returns,
        // and onRequestPermissionsResult calls locate again.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // The newer fix wins regardless of provider, e.g. a network fix from a minute ago beats a
        // GPS fix from an hour ago.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // A provider that is absent or disabled may throw, and it is then skipped.
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (RuntimeException ignored) {
                // provider not available
            }
        }
        if (best == null) {
            coordinatesView.setText("Lokasi belum diketahui, aktifkan GPS");
            return;
        }
        // Kept for choose. A later locate that finds nothing returns before this line and leaves
        // the earlier position in place.
        location = best;
        coordinatesView.setText(best.getLatitude() + ", " + best.getLongitude());
        try {
            // Asks for at most one address, and the call runs on this thread.
            List<Address> found = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                // getMaxAddressLineIndex is -1 when the address has no lines.
                if (address.getMaxAddressLineIndex() >= 0) {
                    addressInput.setText(address.getAddressLine(0));
                }
                // A field is overwritten only with a value the geocoder has, so a missing postal
                // code leaves what the user typed.
                if (address.getPostalCode() != null) {
                    postalCodeInput.setText(address.getPostalCode());
                }
            }
        } catch (Exception noGeocoder) {
            // the user types the address
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Index 0 is the fine and index 1 the coarse permission, as requested. A grant of either
        // reruns locate; a denial leaves the screen unchanged.
        if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
            locate();
        }
    }

    private void choose() {
        if (location == null) {
            Toast.makeText(this, "Lokasi belum diketahui", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra("s_data_alamat", addressInput.getText().toString());
        result.putExtra("s_data_kode_pos", postalCodeInput.getText().toString());
        // Coordinates go back as strings, not doubles.
        result.putExtra("s_data_latitude", String.valueOf(location.getLatitude()));
        result.putExtra("s_data_longitude", String.valueOf(location.getLongitude()));
        // The caller's "intCode" extra, a numeric string, becomes the result code. A missing or
        // non-numeric value makes parseInt throw.
        setResult(Integer.parseInt(getIntent().getStringExtra("intCode")), result);
        finish();
    }
}
