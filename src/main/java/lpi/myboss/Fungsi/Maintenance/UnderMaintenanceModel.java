/*
 * Holds two nullable Boolean flags read from a Firebase database record, ignoring any fields the
 * record has beyond these two.
 */
package lpi.myboss.Fungsi.Maintenance;

import androidx.annotation.Keep;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
@Keep
public class UnderMaintenanceModel {
    public Boolean all_service;
    public Boolean bersama;
}
