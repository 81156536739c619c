/*
 * Binds a list of video entries to RecyclerView cards that show a title, duration, size text and a
 * thumbnail loaded through Glide. The adapter keeps references to the model list and id list
 * passed in by its creator rather than copies, so changes the caller makes to those lists are seen
 * here. Tapping a card starts the player activity with the tapped position and the whole id list,
 * then shows an interstitial.
 */
package com.calvenex.video.recovery.ui.videoplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.calvenex.video.recovery.R;
import com.calvenex.video.recovery.admodule.ShowInterstitial;
import com.calvenex.video.recovery.ui.videoplayer.ActivityPlayer;
import com.calvenex.video.recovery.ui.videoplayer.fragments.FragmentVideos;
import com.calvenex.video.recovery.ui.videoplayer.helpers.DatabaseClass;
import com.calvenex.video.recovery.ui.videoplayer.models.ModelVideos;

import java.util.ArrayList;

public class AdapterVideos extends RecyclerView.Adapter<AdapterVideos.MyViewHolder> {
    FragmentVideos fragmentVideos;

    private final Context context;
    public ArrayList<ModelVideos> modelVideosList;
    public ArrayList<Integer> videoIdList;

    RequestManager glide;
    RecyclerView recyclerView;
    DatabaseClass database;
    ActionMode actionMode;


    public AdapterVideos(ArrayList<ModelVideos> modelVideosList, ArrayList<Integer> videoIdList, Context context
            , RecyclerView recyclerView, FragmentVideos fragmentVideos) {
        this.context = context;
        this.modelVideosList = modelVideosList;
        this.videoIdList = videoIdList;
        this.recyclerView = recyclerView;
        database = new DatabaseClass(context);
        this.fragmentVideos=fragmentVideos;
        // One request manager, built from the adapter's context, is reused for every row bind.
        glide = Glide.with(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_videos, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The guard keeps an empty list from reaching the get calls, although getItemCount already
        // reports zero rows in that case.
        if (modelVideosList.size() > 0) {
            // Any exception while binding is only printed, so the row keeps whatever the recycled
            // holder showed before.
            try {

                holder.tv_title.setText(modelVideosList.get(position).getTitle());
                holder.tv_duration.setText(modelVideosList.get(position).getDuration());
                holder.tv_resolution.setText(modelVideosList.get(position).getSize());
                // An empty path means the thumbnail is loaded from the model's in-memory image,
                // otherwise from the path; either way a failed load shows ic_music.
                if (modelVideosList.get(position).getBmpPath().equals("")) {
                    glide.load(modelVideosList.get(position).getBmp())
                            .error(R.drawable.ic_music)
                            .into(holder.imageView);
                } else {
                    glide.load(modelVideosList.get(position).getBmpPath())
                            .error(R.drawable.ic_music)
                            .into(holder.imageView);

                }
                holder.cardView.setCardBackgroundColor(modelVideosList.get(position).getCardColor());
                //Item Click
                holder.cardView.setOnClickListener(v-> {
                    Intent intent = new Intent(v.getContext(), ActivityPlayer.class);
                    // The position is captured at bind time and sent as "video", with the full id
                    // list as "array".
                    intent.putExtra("video", position);
                    intent.putIntegerArrayListExtra("array", videoIdList);
                    // With SINGLE_TOP, if the player is already on top, that instance receives the
                    // intent instead of a new one being created.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    v.getContext().startActivity(intent);
                    // The context must be an Activity, or this cast throws inside the click
                    // listener, outside the bind's try block.
                    ShowInterstitial.showInterstitial((Activity) context);
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public int getItemCount() {
        return modelVideosList.size();
    }

    /**
     * Holds the row_videos views found once per inflated row, so binds skip repeated lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, imgView_check;
        TextView tv_title, tv_resolution, tv_duration;
        CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgView_thumb);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_resolution = itemView.findViewById(R.id.tv_resolution);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            cardView = itemView.findViewById(R.id.cardView_itemVideo);
            imgView_check = itemView.findViewById(R.id.imgView_check);
        }
    }

    public void finishActionMode() {
        // Does nothing while no action mode is held.
        if (actionMode!=null)
        actionMode.finish();
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from the model id; RecyclerView uses them only when stable ids are
        // enabled.
        return modelVideosList.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder bound at position 5 is only reused for
        // position 5, while onCreateViewHolder still inflates the same layout for every type.
        return position;
    }
}
