/*
 * Shows a list of NotificationItem records as cards in a RecyclerView, with a category icon and
 * label picked from keywords in the title and the stored timestamp rewritten as an
 * Indonesian-locale weekday and date. Tapping a card marks that notification as read, both in the
 * tabel_notif SQLite table and in the item. The tap then either opens another screen (mission or
 * voucher) or shows a detail dialog whose buttons depend on the title, the body and a marker text.
 * The click handler reads the notif id, title, body, date and picture URL back from the row's
 * TextViews, so it acts on whatever the last bind wrote into them.
 */
package notifications;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jd.DatabaseHelper;
import lpi.myboss.Dompet.Landing.LandingMenu;
import lpi.myboss.Dompet.Landing.LandingSK;
import lpi.myboss.R;
import lpi.myboss.Reward.MisiFoto.RewardMisiFoto;
import lpi.myboss.Reward.Reward;

import app.util2.MerchantHelper;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * The list reference passed to the constructor is kept as is, so positions index straight into
     * the caller's list and getItemCount reports its current size.
     */
    private ArrayList<NotificationItem> items;
    private Activity activity;
    /**
     * Stays null until the first bind, which uses it as the signal to open the shared database.
     */
    DatabaseHelper databaseHelper;
    /**
     * Readable handle that the click handler uses to run the UPDATE that marks a notification as
     * read.
     */
    SQLiteDatabase database;


    /**
     * The activity is needed beyond inflating views: it builds the dialogs, starts and finishes
     * screens, and is passed to MerchantHelper when picture URLs are rewritten.
     */
    public NotificationAdapter(Activity activity, ArrayList<NotificationItem> useCaseItems) {
        this.activity = activity;
        this.items = useCaseItems;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_item, parent, false);
        NotificationViewHolder holder = new NotificationViewHolder(v);
        return holder;
    }

    /**
     * Parses text in the form year-month-day hours:minutes:seconds and returns it as full weekday
     * name, day, short month name, year and time, both in the Indonesian locale. Text that fails
     * to parse, or a parse that yields null, gives an empty string, which callers test for. Both
     * formatters are created on every call, so no formatter state is shared between rows.
     */
    private String formatDate(String stringDate) {
        DateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("id", "ID"));
        DateFormat simpleDateFormat = new SimpleDateFormat("EEEE dd-MMM-yyyy HH:mm:ss", new Locale("id", "ID"));
        try {
            Date date = simpleDateFormat1.parse(stringDate);
            if (date != null) {
                String outputText = simpleDateFormat.format(date);
                return outputText;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, final int posisi) {
        // Title and body are reported as null by the item when unset; the code below substitutes
        // defaults before any keyword matching.
        final NotificationItem notifications = items.get(posisi);
        String title;
        // A missing title becomes "pemberitahuan", so both the keyword checks and the displayed
        // title always have a string.
        if (notifications.getTitle() == null) {
            title = "pemberitahuan";
        } else {
            title = notifications.getTitle();
        }
        String date;
        // This first value of date is not what gets displayed: it is the body when one exists,
        // otherwise the formatted date or "". It is kept as finalDate for the click handler's
        // marker check.
        if (notifications.getBody() == null) {
            if (!formatDate(notifications.getDate()).isEmpty()) {
                date = formatDate(notifications.getDate());
            } else {
                date = "";
            }
        } else {
            date = notifications.getBody();
        }

        // The picture is skipped both for a null URL and for the literal text "null". Otherwise
        // the URL first goes through MerchantHelper.replaceBaseUrl, and any exception while
        // loading is printed and leaves the row without a picture.
        if (notifications.getUrlPicture() == null || notifications.getUrlPicture().equals("null")) {
            Log.d("Notif", "pic null");
        } else {
            Log.d("Notif", "pic ada " + notifications.getUrlPicture());
            try {
                Picasso.get().load(MerchantHelper.replaceBaseUrl(activity, notifications.getUrlPicture()))
                        .into(holder.picture);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The branches are tried in order and the first match wins, so a title containing both
        // "Belanja" and "Transfer" is shown as Belanja. Matching is case-sensitive and covers only
        // the spellings listed, so a mixed spelling such as "bELANJA" falls through to later
        // branches.
        if (title.contains("Belanja") || title.contains("belanja") || title.contains("BELANJA")) {
            Picasso.get().load(R.mipmap.ic_belanja).into(holder.imgNotify);
            holder.subNotif.setText("Belanja");
        } else if (title.contains("support") || title.contains("SUPPORT") || title.contains("Support")) {
            Picasso.get().load(R.mipmap.ic_ngobrol).into(holder.imgNotify);
            holder.subNotif.setText("Support");
        } else if (title.contains("PPOB") || title.contains("ppob") || title.contains("pulsa") || title.contains("PULSA") || title.contains("Pulsa")
                || title.contains("token") || title.contains("Token") || title.contains("TOKEN") || title.contains("topup") || title.contains("Topup") || title.contains("TOPUP")
                || title.contains("top-up") || title.contains("Top-up") || title.contains("TOP-UP")
        ) {
            Picasso.get().load(R.drawable.in_pulsa).into(holder.imgNotify);
            holder.subNotif.setText("PPOB");
        } else if (title.contains("tagihan") || title.contains("TAGIHAN") || title.contains("Tagihan")) {
            Picasso.get().load(R.mipmap.ic_pcicil).into(holder.imgNotify);
            holder.subNotif.setText("Tagihan");
        } else if (title.contains("Transfer") || title.contains("TRANSFER") || title.contains("transfer")) {
            Picasso.get().load(R.mipmap.ic_transfer).into(holder.imgNotify);
            holder.subNotif.setText("Transfer");
        } else if (title.contains("Saldo") || title.contains("SALDO") || title.contains("saldo")) {
            Picasso.get().load(R.mipmap.ic_dompet).into(holder.imgNotify);
            holder.subNotif.setText("Saldo");
        } else if (title.contains("LIMIT KREDIT") || title.contains("Limit Kredit") || title.contains("limit kredit") || title.contains("Limit kredit")
                || title.contains("LK") || title.contains("lk") || title.contains("Lk")) {
            Picasso.get().load(R.mipmap.ic_pembayaran).into(holder.imgNotify);
            holder.subNotif.setText("Limit Kredit");
        } else if (title.contains("MISI") || title.contains("misi") || title.contains("Misi")) {
            Picasso.get().load(R.mipmap.ic_target).into(holder.imgNotify);
            holder.subNotif.setText("Misi");
        } else {
            // Fallback for titles that match none of the keywords above.
            Picasso.get().load(R.drawable.ic_onesignal_large_icon_default).into(holder.imgNotify);
            holder.subNotif.setText("Pemberitahuan");
        }

        // Snapshot taken before date is reassigned. The anonymous click listener can only capture
        // an effectively final variable, and it needs the body-or-date value, not the display
        // date.
        final String finalDate = date;
        // The date shown on the card always comes from the formatted timestamp, never from the
        // body, and it is empty when parsing fails.
        if (formatDate(notifications.getDate()).isEmpty()) {
            date = "";
        } else {
            date = formatDate(notifications.getDate());
        }
        holder.datetime.setText(date);
        holder.title.setText(title);
        // These TextViews double as storage: the click handler later reads notifId, title, body,
        // datetime and urlPicture back from them.
        holder.body.setText(notifications.getBody());
        holder.sender.setText(notifications.getSender());
        holder.notifId.setText(notifications.getNotifId());
        holder.isEnable.setText(notifications.getIsEnable());
        holder.urlPicture.setText(notifications.getUrlPicture());
        
        // RecyclerView will not reuse this holder for another position, so each row keeps its own
        // views and listener.
        holder.setIsRecyclable(false);

        // The database field is opened on the first bind and shared by all rows. A click uses
        // that shared database.
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(activity);
            database = databaseHelper.getReadableDatabase();
        }
        // isEnable must be non-null here. Any case of "TRUE" marks the notification as unread and
        // selects whitemore; any other value selects whitemoremore.
        if(notifications.getIsEnable().equalsIgnoreCase("TRUE")) {
            holder.cardView.setBackgroundResource(R.color.whitemore);
        } else {
            holder.cardView.setBackgroundResource(R.color.whitemoremore);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null-title default is recomputed here because the bound title variable is
                // not captured by the listener.
                String notificationTitle = notifications.getTitle()==null ? "pemberitahuan" : notifications.getTitle();
                try {
                    // The read marking happens before any dialog or navigation. The row colour
                    // changes at once, the table row whose notif_id matches the holder's text is
                    // set to 'FALSE', and the item's flag is updated. notifyDataSetChanged then
                    // rebinds the list with the new colour. If any step throws, the failure is
                    // logged and the rest of the click still runs.
                    holder.cardView.setBackgroundResource(R.color.whitemoremore);
                    String notifId = holder.notifId.getText().toString();
                    database.execSQL("UPDATE tabel_notif SET is_enable='FALSE' WHERE notif_id=?", new Object[]{notifId});
                    notifications.setIsEnable("FALSE");
                    Log.d("NOTIFX", "UPDATE tabel_notif SET is_enable='TRUE' ALL Sukses");
                    notifyDataSetChanged();
                } catch (Exception e) {
                    Log.d("NOTIFX", "UPDATE tabel_notif SET is_enable='TRUE' ALL Gagal");
                }
                //1. Menampilkan Detail dari Notifikasi
                Log.d("NOTIFX", "notifications.getBody() " + finalDate);
                // finalDate holds the body, or the formatted date when there is no body. Without
                // the text "mandirix" the standard detail dialog is built; with it, the INFO/SHARE
                // dialog in the else branch is built.
                if (!finalDate.contains("mandirix")) {
                    Log.d("NOTIFX", "!mandiri " + finalDate);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // Inflated with a null parent because the AlertDialog hosts the view.
                    View view = activity.getLayoutInflater().inflate(R.layout.notifications_dialog, null);
                    builder.setView(view);
                    builder.setCancelable(true);
                    TextView txtTitle = view.findViewById(R.id.title);
                    TextView txtDatetime = view.findViewById(R.id.datetime);
                    TextView txtBody = view.findViewById(R.id.body);
                    ImageView picture = view.findViewById(R.id.picture);

                    // The dialog copies its text from the row's views rather than from the item,
                    // so it shows exactly what was bound.
                    txtTitle.setText(holder.title.getText().toString());
                    txtDatetime.setText(holder.datetime.getText().toString());
                    txtBody.setText(holder.body.getText().toString());

                    // The picture load runs even when the URL view holds empty or "null" text; any
                    // exception is printed and the dialog opens without a picture.
                    try {
                        Picasso.get().load(MerchantHelper.replaceBaseUrl(activity, holder.urlPicture.getText().toString()))
                                .into(picture);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A title containing Misi, MISI or misi, together with a flag that reads TRUE
                    // at this point, sends the user to the photo-mission screen instead of a
                    // dialog.
                    if ((notificationTitle.contains("Misi") && notifications.getIsEnable().equalsIgnoreCase("TRUE"))
                            || (notificationTitle.contains("MISI") && notifications.getIsEnable().equalsIgnoreCase("TRUE"))
                            || (notificationTitle.contains("misi") && notifications.getIsEnable().equalsIgnoreCase("TRUE"))) {
                        Intent redirect = new Intent(activity, RewardMisiFoto.class);
                        redirect.putExtra("title", txtTitle.getText());
                        redirect.putExtra("message", txtBody.getText());
                        // The current activity is finished before the mission screen starts, with
                        // the dialog's title and body passed as the "title" and "message" extras.
                        // The return skips builder.show.
                        activity.finish();
                        activity.startActivity(redirect);
                        notifyDataSetChanged();
                        return;
                    } else if (notifications.getBody() != null && (notifications.getBody().contains("Voucher") || notifications.getBody().contains("voucher") || notifications.getBody().contains("VOUCHER"))) {
                        Intent voucher = new Intent(activity, Reward.class);
                        voucher.putExtra("select", 1);
                        activity.finish();
                        activity.startActivity(voucher);
                        return;
                    } else {
                        // Mission titles that did not redirect above get only a KELUAR button that
                        // dismisses the dialog.
                        if (notificationTitle.contains("Misi") || notificationTitle.contains("MISI") || notificationTitle.contains("misi")) {
                            builder.setNegativeButton("KELUAR", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int whichButton) {
                                    d.dismiss();
                                }
                            });
                        } else if (notifications.getBody() != null && (notifications.getBody().contains("Voucher") || notifications.getBody().contains("voucher") || notifications.getBody().contains("VOUCHER"))) {
                            builder.setNegativeButton("KELUAR", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int whichButton) {
                                    d.dismiss();
                                }
                            });
                        }else {
                            // All other notifications get KELUAR to close and Share. Share sends
                            // the displayed date, title and body joined by newlines through
                            // MerchantHelper.shareText.
                            builder.setPositiveButton("KELUAR", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int whichButton) {
                                    d.dismiss();
                                }
                            });
                            builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int whichButton) {
                                    String txtsharing = holder.datetime.getText().toString() + "\n" + holder.title.getText().toString() + "\n" + holder.body.getText().toString();
                                    new MerchantHelper(activity).shareText(txtsharing);
                                }
                            });
                        }
                    }

                    builder.show();
                } else {
                    Log.d("NOTIFX", "mandiri " + finalDate);
                    // Same dialog contents as the other branch, but with fixed INFO and SHARE
                    // buttons, and the current activity is not finished.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View view = activity.getLayoutInflater().inflate(R.layout.notifications_dialog, null);
                    builder.setView(view);
                    builder.setCancelable(true);
                    TextView txtTitle = view.findViewById(R.id.title);
                    TextView txtDatetime = view.findViewById(R.id.datetime);
                    TextView txtBody = view.findViewById(R.id.body);
                    ImageView picture = view.findViewById(R.id.picture);

                    txtTitle.setText(holder.title.getText().toString());
                    txtDatetime.setText(holder.datetime.getText().toString());
                    txtBody.setText(holder.body.getText().toString());

                    try {
                        Picasso.get().load(MerchantHelper.replaceBaseUrl(activity, holder.urlPicture.getText().toString()))
                                .into(picture);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    builder.setPositiveButton("INFO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int whichButton) {
                            // INFO opens LandingMenu and then dismisses the dialog.
                            Intent menu = new Intent(activity, LandingMenu.class);
                            activity.startActivity(menu);
                            d.dismiss();
                        }
                    });
                    builder.setNegativeButton("SHARE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int whichButton) {
                            // SHARE opens LandingSK and then dismisses the dialog.
                            Intent local = new Intent(activity, LandingSK.class);
                            activity.startActivity(local);
                            d.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each view in the row layout is looked up once when the holder is created; bind and click
     * code use only these cached references.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        TextView datetime;
        TextView title;
        TextView body;
        ImageView picture;
        TextView urlPicture;
        TextView denom;
        TextView sender;
        TextView notifId, isEnable, subNotif;
        ImageView imgNotify;
        TextView timeNotif;

        NotificationViewHolder(View itemView) {
            super(itemView);
            // The card carries both the read/unread background and the click listener.
            cardView = itemView.findViewById(R.id.card_view_notif_item);
            datetime = itemView.findViewById(R.id.datetime);
            title = itemView.findViewById(R.id.title);
            body = itemView.findViewById(R.id.body);
            picture = itemView.findViewById(R.id.picture);
            urlPicture = itemView.findViewById(R.id.url_picture);
            denom = itemView.findViewById(R.id.denom);
            sender = itemView.findViewById(R.id.pengirim);
            notifId = itemView.findViewById(R.id.notif_id);
            isEnable = itemView.findViewById(R.id.is_enable);
            subNotif = itemView.findViewById(R.id.subNotif);
            imgNotify = itemView.findViewById(R.id.img_notify);
            timeNotif = itemView.findViewById(R.id.timenotif);
        }
    }

}
