/*
 * Shows tasks in a RecyclerView. Each non-null CategoryItem becomes a row titled "Task " plus its
 * category id, with a check image that is visible when the status is COMPLETE and hidden when it
 * is PENDING. Every view type inflates item_single_text. The item list belongs to the caller, who
 * updates it in place before calling notifyDataSetChanged.
 */
package com.cyredex.paying_cash.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyredex.paying_cash.R;
import com.cyredex.paying_cash.model.CategoryItem;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {


    private static final int DEFAULT_VIEW_TYPE = 1;
    private static final int NATIVE_AD_VIEW_TYPE = 2;
    private static final int INVITE_VIEW_TYPE = 3 ;
    /**
     * Kept by reference, so this adapter shows whatever Home's getData puts into that same list.
     */
    ArrayList<CategoryItem> items;
    Context context;

    @Override
    public int getItemViewType(int position) {

        int viewType;

            // Null entries get INVITE_VIEW_TYPE and all others get DEFAULT_VIEW_TYPE.
            // onCreateViewHolder builds the same holder either way.
            if (items.get(position) == null) { viewType = INVITE_VIEW_TYPE; }
            else if (items.get(position) == null) { viewType = NATIVE_AD_VIEW_TYPE; }
            else {viewType = DEFAULT_VIEW_TYPE;}


        return viewType;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public ImageView imgCheck;


        public MyViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            imgCheck = (ImageView) view.findViewById(R.id.imgCheck);

        }
    }
    public void setFont(TextView textView) {
    }


    public CategoryAdapter(ArrayList<CategoryItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        MyViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v;

        // Each case inflates the same layout, so the chosen type never changes how the row looks.
        switch (viewType) {
            case DEFAULT_VIEW_TYPE:
            {
                v = inflater.inflate(R.layout.item_single_text, parent, false);


                holder = new MyViewHolder(v);
            }
            break;

            case NATIVE_AD_VIEW_TYPE :
            {
                v = inflater.inflate(R.layout.item_single_text, parent, false);


                holder = new MyViewHolder(v);
            }
            break;
            case INVITE_VIEW_TYPE:
            {
                v = inflater.inflate(R.layout.item_single_text, parent, false);


                holder = new MyViewHolder(v);
            }
            break;
            default:
            {
                v = inflater.inflate(R.layout.item_single_text, parent, false);


                holder = new MyViewHolder(v);
            }
            break;

        }


        return holder;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        if (items.get(position)!=null){
            // Example: a categoryId of "7" is shown as "Task 7".
            holder.tvTitle.setText("Task "+items.get(position).getCategoryId());
            // getStatus must not return null here, because equals is called on its result.
            String status = items.get(position).getStatus();
            // Views are reused, so each status has to set imgCheck explicitly. A PENDING row hides
            // it, which stops an earlier COMPLETE row's check from lingering. Any other status
            // leaves the check as the reused view last had it.
            if (status.equals("COMPLETE")){
                holder.imgCheck.setVisibility(View.VISIBLE);
            } else if (status.equals("PENDING")){
                holder.imgCheck.setVisibility(View.GONE);
            }
            setFont(holder.tvTitle);
        }
    }


    @Override
    public int getItemCount() {
        // Null entries count as rows too.
        return items.size();
    }


}
