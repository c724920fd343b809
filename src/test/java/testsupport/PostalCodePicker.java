/*
 * Fills a form's postal code by driving the picker screens as a user would. The form starts
 * RegistrationPostalCode for a result, and that picker starts GetGovernmentData once per level.
 * Each result is handed back by hand with receiveResult, because Robolectric does not deliver
 * results between activities built separately.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import lpi.myboss.R;
import lpi.myboss.Register.GetGovernmentData;
import lpi.myboss.Register.RegistrationPostalCode;

/** A form's Kode Pos as a user fills it: its picker (RegistrationPostalCode) opened, each level picked by the name its list shows, then Next. */
public final class PostalCodePicker {
    private PostalCodePicker() {
    }

    public static void pick(Activity form, String province, String city, String district, String village) {
        form.findViewById(R.id.txt_input_kode_pos).performClick();
        Intent toPicker = shadowOf(form).getNextStartedActivityForResult().intent;
        // Dialogs shown before the picker opens are counted, so the wait below looks only at the
        // ones the picker shows.
        int shown = ShadowDialog.getShownDialogs().size();
        RegistrationPostalCode picker = Robolectric.buildActivity(RegistrationPostalCode.class, toPicker).setup().get();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Waits.until(() -> dialogs.subList(shown, dialogs.size()).stream().noneMatch(Dialog::isShowing)); // the stored region's lookup
        int[] fields = {R.id.txt_input_provinsi, R.id.txt_input_kabkota, R.id.txt_input_kecamatan, R.id.txt_input_kelurahan};
        String[] names = {province, city, district, village};
        for (int level = 0; level < fields.length; level++) {
            picker.findViewById(fields[level]).performClick();
            Intent toList = shadowOf(picker).getNextStartedActivityForResult().intent;
            GetGovernmentData list = Robolectric.buildActivity(GetGovernmentData.class, toList).setup().get();
            ListView rows = list.findViewById(android.R.id.list);
            Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
            // Stops once the list is finishing, so no row is clicked after a pick has ended it; a
            // name must equal the row's text exactly.
            for (int i = 0; i < rows.getAdapter().getCount() && !list.isFinishing(); i++) {
                android.view.View row = rows.getAdapter().getView(i, null, rows);
                if (names[level].equals(((TextView) row.findViewById(R.id.tv_view_data)).getText().toString())) {
                    rows.performItemClick(row, i, i);
                }
            }
            // The same intent that started the list goes back with its result, so the picker
            // matches it to its request before the loop opens the next level.
            shadowOf(picker).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        }
        picker.findViewById(R.id.btn_third_step).performClick();
        // Next (btn_third_step) sets the picker's result, which reaches the form through the
        // intent saved at the start.
        shadowOf(form).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
