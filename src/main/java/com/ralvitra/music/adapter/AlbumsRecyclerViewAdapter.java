package com.ralvitra.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.ralvitra.music.R;
import com.ralvitra.music.holders.AlbumViewHolder;
import com.ralvitra.music.model.Album;
import com.ralvitra.music.volley.VolleySingleton;

import java.util.List;

/**
 *
 * Adapter for showing albums.
 *
 */
public class AlbumsRecyclerViewAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

    private List<Album> albums;
    private Context mcontext;
    private RecyclerView mrRecyclerView;
    /**
     * This is the default row layout. Only the four-argument constructor replaces it.
     */
    private int mLayoutId = R.layout.item_album_slider;
    private int lastPosition = -1;

    /**
     * The default constructor.
     *
     * @param albums The albums to display.
     * @param context The context to use.
     * @param recyclerView The recycler view in which they will show.
     */
    public AlbumsRecyclerViewAdapter(List<Album> albums, Context context, RecyclerView recyclerView) {
        this.albums = albums;
        this.mcontext = context;
        this.mrRecyclerView = recyclerView;

    }

    /**
     * The custom constructor. You can specify a new layout to use.
     *
     * @param albums The albums to display.
     * @param context The context to use.
     * @param recyclerView The recycler in which they will show.
     * @param layout_id The custom layout to use.
     */
    public AlbumsRecyclerViewAdapter(List<Album> albums, Context context, RecyclerView recyclerView, int layout_id) {
        this.albums = albums;
        this.mcontext = context;
        this.mrRecyclerView = recyclerView;
        this.mLayoutId = layout_id;
    }

    /**
     * Method to instantiate a view holder.
     *
     * @param parent
     * @param viewType
     *
     * @return AlbumViewHolder
     */
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A custom layout passed in must still provide the name and cover views bound below,
        // because both constructors share AlbumViewHolder.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(this.mLayoutId, null);
        AlbumViewHolder viewHolder = new AlbumViewHolder(itemLayoutView,mcontext);

        return viewHolder;
    }

    /**
     * Method to bind a view holder.
     *
     * @param viewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(AlbumViewHolder viewHolder,final int position) {

        // The album is final so the same object can be handed to the holder after the views are
        // filled.
        final Album album = this.albums.get(position);

        viewHolder.nameTextView.setText(album.getName());

        // One shared ImageLoader from VolleySingleton serves every bind instead of being kept in a
        // field.
        ImageLoader imageLoader = VolleySingleton.getInstance(mcontext).getImageLoader();
        viewHolder.coverImageView.setImageUrl(album.getCover(), imageLoader);

        // Set the album into the item.
        viewHolder.setItem(album);
    }

    /**
    * @return integer The amount of albums.
    */
    @Override
    public int getItemCount() {
        // albums must be non-null. An empty list shows no rows.
        return this.albums.size();
    }

}
