/*
 * Binds each Model's image URL into a grid cell with Picasso. On tap, it counts the open in
 * MainActivity.counter and starts WallpaperView with the URL under the "IMG_KEY" extra.
 */
package com.valderen.turkeywallpaper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class RecyclerviewAdapter extends RecyclerView.Adapter<RecyclerviewAdapter.ImageViewHolder> {

    private List<Model> list;
    /**
     * Used both to inflate cells and to start WallpaperView; starting an activity this way relies
     * on it being an Activity such as MainActivity.
     */
    private Context context;

    public RecyclerviewAdapter(List<Model> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(context).inflate(R.layout.custom_layout,parent,false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {

        // Cells are recycled, so the image and the click listener are both set again on every bind
        // and a reused cell does not keep another position's data.
        Picasso.get().load(list.get(position).getImages()).into(holder.imageView);
        holder.imageView.setOnClickListener(view -> {
            MainActivity.counter++;
            Intent intent=new Intent(context, WallpaperView.class);
            intent.putExtra("IMG_KEY",list.get(position).getImages());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.imgView);
        }
    }
}
