/*
 * Holds the child views of one list item, each looked up by id once when the holder is built, and
 * gives the title and pro label the regular custom font. The fields are public so binding code can
 * write to them directly.
 */
package com.peldanex.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.R;
import com.peldanex.ui.view.svg.SVGImageView;
import com.peldanex.util.FontUtils;

public class FilterViewHolder extends RecyclerView.ViewHolder {
    public SVGImageView filterImage;
    public ImageView imgNone;
    public View viewBg;
    public TextView titleFilter;
    public ImageView imgShuffle;
    public View alphaView;

    public TextView textPro;

    public FilterViewHolder(View view) {
        super(view);
        filterImage = (SVGImageView) view.findViewById(R.id.imgFilter);
        imgNone = (ImageView) view.findViewById(R.id.imgNone);
        viewBg = view.findViewById(R.id.viewBg);
        titleFilter = (TextView) view.findViewById(R.id.titleFilter);
        imgShuffle = (ImageView) view.findViewById(R.id.imgShuffle);
        alphaView = view.findViewById(R.id.alphaView);
        textPro = (TextView) view.findViewById(R.id.textPro);
        // The font step runs only when the layout has a titleFilter view, and textPro is passed
        // along without a check of its own.
        if (titleFilter != null)
            FontUtils.setFont(view.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                    new TextView[]{titleFilter, textPro});
    }
}
