/*
 * Shows categories as rows with the name and a one-letter badge, and opens the new-releases screen
 * for a tapped category. The container listener set during binding sends the category id to
 * NewReleasesActivity under the "language" key. The row root also routes clicks to the adapter's
 * own onClick, which finds the row's position through the stored recycler view.
 */
package com.ralvitra.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvitra.music.AlbumActivity;
import com.ralvitra.music.NewReleasesActivity;
import com.ralvitra.music.R;
import com.ralvitra.music.holders.CategoryViewHolder;
import com.ralvitra.music.model.Category;

import java.util.List;

/**
 * Adapter for new releases page.
 *
 */
public class CategoryListRecyclerViewAdapter extends RecyclerView.Adapter<CategoryViewHolder> implements View.OnClickListener {



    private List<Category> categories;
    private Context mcontext;
    private RecyclerView mrRecyclerView;

    /**
     * Default constructor.
     *
     * @param categories The categories to show.
     * @param context The context to use.
     * @param recyclerView The recycler in which they will show.
     */
    public CategoryListRecyclerViewAdapter(List<Category> categories, Context context, RecyclerView recyclerView) {
        this.categories = categories;
        this.mcontext = context;
        this.mrRecyclerView = recyclerView;

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, null);
        itemLayoutView.setOnClickListener(this);
        CategoryViewHolder viewHolder = new CategoryViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder viewHolder,final int position) {

        viewHolder.nameTextView.setText(categories.get(position).getName());

        // The badge is the first character of the upper-cased name, so "jazz" gives "J"; the name
        // must be non-empty here.
        viewHolder.coverTextView.setText(categories.get(position).getName().toUpperCase().substring(0,1));
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read when tapped, using the position captured at bind time.
                Category category = categories.get(position);
                Intent intent = new Intent(mcontext, NewReleasesActivity.class);
                intent.putExtra("language", category.getId());
                mcontext.startActivity(intent);



            }
        });

    }





    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Maps the clicked view back to its adapter position through the stored recycler view. It then
     * builds an AlbumActivity intent with FLAG_ACTIVITY_NEW_TASK and sets a slide-in-from-bottom
     * transition. The cast requires the context to be an Activity.
     */
    @Override
    public void onClick(View v) {
        // The position is only meaningful if v is a direct child of mrRecyclerView.
        int position = mrRecyclerView.getChildPosition(v);

        Category category = categories.get(position);

        Intent intent = new Intent(mcontext, AlbumActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Activity)mcontext).overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);

    }
}
