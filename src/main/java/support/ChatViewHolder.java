/*
 * Fills one chat row, which holds both a left (received) and a right (sent) bubble. Each show
 * method hides the other side's bubble, sets the time, and uses the image URL's length to choose
 * text alone or text plus an image loaded with Picasso. Tapping the image opens FullScreenActivity
 * with that URL.
 */
package support;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.util2.MerchantHelper;

import lpi.myboss.R;
import lpi.myboss.Support.FullScreenActivity;

class ChatViewHolder extends RecyclerView.ViewHolder {
    /**
     * Row root used for every lookup; the context comes from the row view and starts the
     * full-screen activity.
     */
    private View itemView;
    private Context context;

    public ChatViewHolder(View v, Context context) {
        super(v);
        this.itemView = v;
        this.context = context;
    }

    /**
     * Views are looked up on each call and every visibility is set explicitly, because a recycled
     * row may last have shown a sent message.
     */
    public void showReceivedMessage(String timeMessage, String fromId, String message, final String imageUrl) {
        RelativeLayout layoutRight = (RelativeLayout) this.itemView.findViewById(R.id.message_relative_right);
        RelativeLayout layoutLeft = (RelativeLayout) this.itemView.findViewById(R.id.message_relative_left);

        TextView messageText = (TextView) this.itemView.findViewById(R.id.message_text_left);
        TextView messageTime = (TextView) this.itemView.findViewById(R.id.message_time_left);

        ImageView messageImage = (ImageView) this.itemView.findViewById(R.id.message_imagetext_left);
        messageTime.setText(timeMessage);

        layoutRight.setVisibility(View.GONE);
        layoutLeft.setVisibility(View.VISIBLE);

        //check if message is image
        if (imageUrl.length() < 10) {
            messageImage.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        } else {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
            messageImage.setVisibility(View.VISIBLE);

            try {
                // The URL is rewritten by MerchantHelper only for loading; any exception is
                // printed and the image view keeps its previous content.
                Picasso.get().load(MerchantHelper.replaceBaseUrl(context,imageUrl)).into(messageImage);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            messageImage.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FullScreenActivity.class);
                    // The extra carries the original, unrewritten URL.
                    intent.putExtra("imageUrl", imageUrl);

                    context.startActivity(intent);
                }

            });
        }
    }

    /**
     * Mirror of showReceivedMessage using the right-hand views; the two must be changed together
     * to keep rows consistent.
     */
    public void showSentMessage(String timeMessage, String fromId, String message, final String imageUrl) {
        RelativeLayout layoutLeft = (RelativeLayout) this.itemView.findViewById(R.id.message_relative_left);
        RelativeLayout layoutRight = (RelativeLayout) this.itemView.findViewById(R.id.message_relative_right);

        TextView messageText = (TextView) this.itemView.findViewById(R.id.message_text_right);
        TextView messageTime = (TextView) this.itemView.findViewById(R.id.message_time_right);

        ImageView messageImage = (ImageView) this.itemView.findViewById(R.id.message_imagetext_right);
        messageTime.setText(timeMessage);

        layoutLeft.setVisibility(View.GONE);
        layoutRight.setVisibility(View.VISIBLE);

        //check if message is image
        if (imageUrl.length() < 10) {
            messageImage.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        } else {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
            messageImage.setVisibility(View.VISIBLE);

            try {
                Picasso.get().load(MerchantHelper.replaceBaseUrl(context,imageUrl)).into(messageImage);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            messageImage.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FullScreenActivity.class);
                    intent.putExtra("imageUrl", imageUrl);

                    context.startActivity(intent);
                }
            });
        }
    }
}
