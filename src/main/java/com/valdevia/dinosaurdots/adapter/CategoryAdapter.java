/*
 * Fills a RecyclerView grid with one image cell per entry in DataBind's category list, loading
 * each cell's picture through Glide from DataBind.getCategory at the bound position. A tap reports
 * the cell's adapter position to the hosting context, which must implement
 * OnItemSelectListener<Integer>. The number of cells comes from the same list the constructor
 * fetches, so it must match what getCategory can serve.
 */
package com.valdevia.dinosaurdots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdevia.dinosaurdots.R;
import com.valdevia.dinosaurdots.listener.OnItemSelectListener;
import com.valdevia.dinosaurdots.utils.DataBind;
import com.valdevia.dinosaurdots.utils.GlideApp;

import java.util.ArrayList;

/**
 * Grid of puzzle thumbnails. The context is the activity, which also receives the tapped position.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private Context context;
    private OnItemSelectListener<Integer> listener;
    private ArrayList<Integer> categoryList;

    @SuppressWarnings("unchecked")
    public CategoryAdapter(Context context) {
        this.context = context;
        // Throws ClassCastException here if the context does not implement OnItemSelectListener;
        // only the generic argument goes unchecked.
        this.listener = (OnItemSelectListener<Integer>) context;
        // Fills DataBind's list, which getCategory reads.
        this.categoryList = DataBind.getCategoryList();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GlideApp.with(context).load(DataBind.getCategory(position)).into(holder.ivCategory);
        // The position is read when the cell is tapped rather than captured at bind time, so a
        // recycled or shifted holder reports where it sits at that moment.
        holder.itemView.setOnClickListener((view) -> listener.onItemSelect(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCategory;

        ViewHolder(View itemView) {
            super(itemView);
            ivCategory = itemView.findViewById(R.id.ivCategory);
        }
    }
}
