/*
 * Supplies the six pages of an onboarding carousel to a ViewPager, each page pairing a raw video
 * resource and a thumbnail drawable with title and description strings. The constructor fills a
 * fixed Item array in display order. instantiateItem inflates the page for a position, sizes its
 * thumbnail and video, fills and styles the text, and stores the view back into that position's
 * Item so getView can return it. getItemPosition makes the pager rebuild every page whenever the
 * data set is reported changed.
 */
package com.peldanex.ui.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.peldanex.R;
import com.peldanex.ui.fragments.AppBaseFragment;
import com.peldanex.util.FontUtils;
import com.peldanex.util.Utils;
import com.peldanex.util.scalablevideo.ScalableType;
import com.peldanex.util.scalablevideo.ScalableVideoView;

import java.io.IOException;

public class ViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * One entry per page, indexed by pager position, so getCount, getRawData and getView all read
	 * the same slot.
	 */
	private Item[] arrView;
	private LayoutInflater inflater;
	private int mCurrent = 0;
	
	public ViewPagerAdapter(Context context,
			AppBaseFragment appBaseFragment) {
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arrView = new Item[6];
		arrView[0] = new Item(R.raw.onboard1, R.drawable.onboard1,
				R.string.string_wobble, R.string.onboard_desc_motionart);
		arrView[1] = new Item(R.raw.onboard2, R.drawable.onboard2,
				R.string.string_animate, R.string.info_motion);
		arrView[2] = new Item(R.raw.onboard3, R.drawable.onboard3,
                R.string.pin_mask, R.string.onboard_desc_mask);
		arrView[3] = new Item(R.raw.onboard4, R.drawable.onboard4,
                R.string.string_blend_overlay, R.string.info_overlay);
		arrView[4] = new Item(R.raw.onboard5, R.drawable.onboard5,
                R.string.string_glitch, R.string.glitch_info);
		arrView[5] = new Item(R.raw.onboard6, R.drawable.onboard6,
                R.string.string_fx, R.string.camerafx_info);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return arrView.length;
	}

	/**
	 * Positions outside 0 to 5 throw ArrayIndexOutOfBoundsException.
	 */
	public int getRawData(int position) {
		return arrView[position].getRawVideoId();
	}

	/**
	 * Returns null until instantiateItem has run for this position.
	 */
	public View getView(int position) {
		return arrView[position].view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView = inflater.inflate(R.layout.carousel_view_item,
				container, false);
		ImageView imgThumbnail = (ImageView) itemView
				.findViewById(R.id.imageView);
		ScalableVideoView mVideoView = (ScalableVideoView) itemView
				.findViewById(R.id.bgVideoView);
		try {
			Utils.getScreenHeight(mContext);
			// The height is the width divided by 0.8, a 4:5 box; a screen 1080 pixels wide gives
			// 1350.
			int height = (int) (Utils.getScreenWidth(mContext) / 0.8f);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView
					.getLayoutParams();
			layoutParams.height = height;
			// The thumbnail and the video share one LayoutParams object, so both get identical
			// bounds and stack over each other.
			imgThumbnail.setLayoutParams(layoutParams);
			imgThumbnail.setImageResource(arrView[position].drawableId);
			// setRawData can throw IOException; the catch below keeps the page usable, with its
			// text still set, when the video cannot be loaded.
			mVideoView.setRawData(arrView[position].rawVideoId);
			mVideoView.setLayoutParams(layoutParams);
			mVideoView.setScalableType(ScalableType.CENTER_CROP);
		} catch (IOException e) {
			e.printStackTrace();
		}
		TextView txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
		TextView txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
		txtTitle.setText(mContext.getResources().getString(
				arrView[position].getTitle()));
		txtDesc.setText(mContext.getResources().getString(
				arrView[position].getDesc()));
		
		FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_BOLD, new TextView[]{txtTitle});
		FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{txtDesc});
		// The view is added to the container before it is returned, as PagerAdapter requires of
		// instantiateItem.
		container.addView(itemView);
		arrView[position].view = itemView;

		return itemView;
	}

	public void setCurrent(int current) {
		mCurrent = current;
	}
	
	/**
	 * Holds the resource ids for one page plus the view most recently inflated for it.
	 */
	public static class Item {
		public Item(int rawVideoId, int drawableId, int title, int desc) {
			this.rawVideoId = rawVideoId;
			this.drawableId = drawableId;
			this.title = title;
			this.desc = desc;
		}
		
		public int getDesc() {
			return desc;
		}


		public int getDrawableId() {
			return drawableId;
		}


		public int getRawVideoId() {
			return rawVideoId;
		}


		public int getTitle() {
			return title;
		}


		/**
		 * Null for items built with the raw-resource constructor, which is how every page in this
		 * adapter is created.
		 */
		public String getVideoId() {
			return videoId;
		}

		View view;
		String videoId;
		int rawVideoId;
		int drawableId;
		int title;
		int desc;
		/**
		 * Alternate form that identifies the video by a string; rawVideoId stays 0 here.
		 */
		public Item(String videoId, int drawableId, 
				int title, int desc) {
			this.videoId = videoId;
			this.drawableId = drawableId;
			this.title = title;
			this.desc = desc;
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: pages are always recreated
		return -2;
	}
	
	

}
