/*
 * Adapter that shows one icon per room type and marks a single position as selected. getView draws
 * the selected position at full opacity and dims every other icon. setSelected only stores the
 * position, so rows already on screen change only when getView runs for them again.
 */
package com.draratra.wiz.front.activities.myrooms.content_fragment.E_roomsettings.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.draratra.wiz.R;
import com.draratra.wiz.application.Wiz;
import com.draratra.wiz.data.enums.types.RoomTypeEnum;

import java.util.List;

public class RoomIconAdapter extends BaseAdapter {
    /**
     * A null list behaves as empty: getCount returns 0, so getView is never asked for a row.
     */
    List<RoomTypeEnum> mData;
    private LayoutInflater mLayoutInflater;
    /**
     * Defaults to 0, so the first icon is highlighted until setSelected is called.
     */
    private int selected;

    public RoomIconAdapter(LayoutInflater layoutInflater, List<RoomTypeEnum> data) {
        this.mData = data;
        this.mLayoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        if (this.mData != null) {
            return this.mData.size();
        }
        return 0;
    }

    @Override
    public RoomTypeEnum getItem(int position) {
        if (this.mData != null) {
            // A position at or past the list size makes List.get throw; a null list returns null
            // instead.
            return this.mData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        // A recycled row already holds the iv_icon view, so only the drawable and alpha are reset
        // below.
        if (convertView == null) {
            result = this.mLayoutInflater.inflate(R.layout.room_settings_icon_item, parent, false);
        } else {
            result = convertView;
        }
        ImageView icon = result.findViewById(R.id.iv_icon);
        // Resources come from the application-wide Wiz companion rather than the parent's context.
        icon.setImageDrawable(ResourcesCompat.getDrawable(Wiz.Companion.getResources(), this.mData.get(position).getIconResId(), null));
        // The selected icon is fully opaque, the others are dimmed
        icon.setAlpha(position == this.selected ? 1.0f : 0.3f);
        return result;
    }

    /**
     * Not range-checked: a value outside 0 to getCount()-1 leaves every icon dimmed.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }
}
