package net.prirenia.carlogoquiz;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

/**
 * One row per app of the catalog: its name and its image, fetched from imagePath. A tap opens the
 * app's store page.
 */
public class CustomAdapterForOurAppsListListView extends ArrayAdapter<OurApp> {

    // Shared by every adapter: each opening of the other-apps dialog makes a new one, and a
    // queue's threads run on until stopped
    private static RequestQueue requestQueue;

    // For improving performance we use the technique called View Holder pattern
    private static class ViewHolder {

        ImageView ourAppImageView;
        TextView ourAppNameTextView;

    }

    public CustomAdapterForOurAppsListListView(ArrayList<OurApp> data, Context context) {
        super(context, R.layout.listrow_details_our_apps, data);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final OurApp ourApp = getItem(position);

        final ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.listrow_details_our_apps, parent, false);

            viewHolder.ourAppImageView = convertView.findViewById(R.id.ourAppImageView);
            viewHolder.ourAppNameTextView = convertView.findViewById(R.id.ourAppNameTextView);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        viewHolder.ourAppNameTextView.setText(ourApp.getName());
        // A reused row drops the image of the app it showed before and takes only its own app's answer
        viewHolder.ourAppImageView.setImageDrawable(null);
        viewHolder.ourAppImageView.setTag(ourApp.getImagePath());
        requestQueue.add(new ImageRequest(ourApp.getImagePath(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if (ourApp.getImagePath().equals(viewHolder.ourAppImageView.getTag())) {
                    viewHolder.ourAppImageView.setImageBitmap(response);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getContext());

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ourApp.getApplicationId()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + ourApp.getApplicationId())));
                }
            }
        });

        return convertView;
    }
}
