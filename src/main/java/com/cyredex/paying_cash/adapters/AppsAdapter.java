/*
 * Feeds a RecyclerView from a list of AppsItem objects. Each non-null entry shows its app name,
 * its points text and a thumbnail that ImageLoaderNw loads from a fixed thumb path plus the item's
 * image name. Every view type inflates the same list_item_apps layout and MyViewHolder, so the
 * type changes only the number. The list is held by reference: its owner edits it in place and
 * then calls notifyDataSetChanged for the rows to follow.
 */
package com.cyredex.paying_cash.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyredex.paying_cash.R;
import com.cyredex.paying_cash.imageLoader.ImageLoaderNw;
import com.cyredex.paying_cash.model.AppsItem;

import java.util.ArrayList;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.MyViewHolder> {


    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    private static final int DEFAULT_VIEW_TYPE = 1;
    private static final int NATIVE_AD_VIEW_TYPE = 2;
    private static final int INVITE_VIEW_TYPE = 3 ;
    /**
     * The caller's own list object, with no copy made, so the owner's edits show up here after a
     * notify call.
     */
    ArrayList<AppsItem> items;
    Context context;
    /**
     * Set in onCreateViewHolder. onBindViewHolder depends on it, which works because RecyclerView
     * always creates a holder before binding one.
     */
    public ImageLoaderNw imageLoader;



    @Override
    public int getItemViewType(int position) {
        // A null entry maps to INVITE_VIEW_TYPE and any other entry maps to DEFAULT_VIEW_TYPE.
        int viewType;
            if (items.get(position) == null) {
                viewType = INVITE_VIEW_TYPE;
            } else if (items.get(position) == null) {
                viewType = NATIVE_AD_VIEW_TYPE;
            } else {
                viewType = DEFAULT_VIEW_TYPE;
            }

        return viewType;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle,tvPoints;
        public ImageView imgAppIcon;


        public MyViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvPoints = (TextView) view.findViewById(R.id.tvPoints);
            imgAppIcon = (ImageView) view.findViewById(R.id.imgAppIcon);
        }
    }
    public void setFont(TextView textView) {
    }


    public AppsAdapter(ArrayList<AppsItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        MyViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Each holder creation replaces this field with a new loader, and binding uses whichever
        // loader was made last.
        imageLoader=new ImageLoaderNw(context);
        View v;

        switch (viewType) {
            case DEFAULT_VIEW_TYPE:
                v = inflater.inflate(R.layout.list_item_apps, parent, false);
                holder = new MyViewHolder(v);
                break;
            case NATIVE_AD_VIEW_TYPE:
                v = inflater.inflate(R.layout.list_item_apps, parent, false);
                holder = new MyViewHolder(v);
                break;
            case INVITE_VIEW_TYPE:
                v = inflater.inflate(R.layout.list_item_apps, parent, false);
                holder = new MyViewHolder(v);
                break;
            default:
                v = inflater.inflate(R.layout.list_item_apps, parent, false);
                holder = new MyViewHolder(v);
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // A null entry binds nothing, so its row keeps the text and image that the reused view
        // already held.
        if (items.get(position)!=null){
            holder.tvTitle.setText(items.get(position).getApp_name());
            holder.tvPoints.setText(items.get(position).getPoints());
            String img_url = items.get(position).getImage();
              // The image name is appended to the fixed thumb path without encoding, and the same
              // URL is logged below.
              imageLoader.DisplayImage("https://api.rewards.example/uploads/thumb/"+img_url, holder.imgAppIcon ,R.drawable.ic_paisa_tm);
            Log.d("HitUrl","https://api.rewards.example/uploads/thumb/"+img_url);

        }

    }


    @Override
    public int getItemCount() {
        // Null entries are counted too, so each one still takes a row position.
        return items.size();
    }


}
