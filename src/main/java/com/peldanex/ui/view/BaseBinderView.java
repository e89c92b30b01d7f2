/*
 * A LinearLayout base for views that create and bind RecyclerView holders, caching the
 * application, the inflater and an item collection plus a screen title and a deep title for
 * subclasses. The default holder hooks do nothing: onCreateHolder returns null and binding and
 * recycling are empty, so a subclass must override them to produce rows.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.application.WobbleApplication;

import java.util.ArrayList;

public class BaseBinderView extends LinearLayout {
	protected LayoutInflater mInflater = null;
	protected Context mContext;
	protected WobbleApplication mAppState;
	private ArrayList<?> mCollection;
    private String screenTitle;
	private String mDeepTitle;
	/**
	 * getTypeId returns this value, which stays 0 unless a subclass assigns it.
	 */
	protected int layoutId; 
		
	public BaseBinderView(Context context) {
		this(context, null);
	}
	
	public BaseBinderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public BaseBinderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext     = context;
		// The application object must be a WobbleApplication, otherwise this cast throws
		// ClassCastException.
		mAppState    = (WobbleApplication) context.getApplicationContext();
		mInflater    = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    public ArrayList<?> getCollection() {
        return mCollection;
    }

    public String getDeepTitle() {
		return mDeepTitle;
	}

    /**
     * Inflates without attaching the result; parent, or this view when parent is null, only
     * supplies the layout params.
     */
    protected View getNewView(int layoutId, ViewGroup parent) {
        return parent != null ?
                mInflater.inflate(layoutId, parent, false) : mInflater.inflate(layoutId, this, false);
    }

    public String getScreenTitle() {
        return screenTitle;
    }

    public int getTypeId(){
		return layoutId;
	}

	public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object data, boolean isLast) { }

    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }

    public void setCollection(ArrayList<?> collection) {
        mCollection = collection;
	}

	public void setDeepTitle(String deepTitle) {
		mDeepTitle = deepTitle;
	}

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }
}
