package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a screen's track list, one per playlist index: the title (android.R.id.text1), the
 * description (android.R.id.text2, gone when empty) and a highlighted background on the
 * playlist's current row.
 */
public class PlaylistAdapter extends BaseAdapter {
    /** Background of the current row: white at a quarter opacity over the screen's image. */
    static final int CURRENT_ROW_COLOR = 0x40FFFFFF;

    private final LayoutInflater inflater;
    private final int rowLayoutRes;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    /**
     * Shows another playlist (or none) and redraws.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    /**
     * The AudioItem at that playlist index, or null when out of range.
     */
    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutRes, parent, false);
        AudioItem item = getItem(position);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        if (title != null) {
            title.setText(item != null && item.getTitle() != null ? item.getTitle() : "");
        }
        TextView description = (TextView) row.findViewById(android.R.id.text2);
        if (description != null) {
            String text = item != null ? item.getDescription() : null;
            description.setText(text != null ? text : "");
            description.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
        }
        // Rows are recycled, so the highlight is set or cleared on every call.
        boolean current = playlist != null && playlist.isCurrentIndex(position);
        row.setBackgroundColor(current ? CURRENT_ROW_COLOR : Color.TRANSPARENT);
        row.setSelected(current);
        return row;
    }
}
