/*
 * Shows a list of countries, each row holding a name in the given typeface, a flag image loaded
 * from the app's assets, and an indicator that is visible only for the selected country.
 * getNormalView builds and recycles rows through a ViewHolder kept as the row's tag. A tap on a
 * row goes to the registered OnCountryListener with that row's CountryObject, and taps made before
 * a listener is set are dropped.
 */
package com.zennenex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennenex.app.R;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.object.CountryObject;
import com.ypyproductions.abtractclass.DBBaseAdapter;

import java.util.ArrayList;

public class CountryAdapter extends DBBaseAdapter implements IVoleMusicConstants
{
    public static final String TAG = CountryAdapter.class.getSimpleName();
    /**
     * Null until setOnCountryListener is called; row taps are ignored while it is null.
     */
    private OnCountryListener onCountryListener;
    private Typeface mTypeface;
    protected ArrayList<CountryObject> resultList;
    private DisplayImageOptions mOptions;


    /**
     * The list is kept by the base class as mListObjects and read by position in getNormalView, so
     * every entry must be a CountryObject.
     */
    public CountryAdapter(Activity context, ArrayList<CountryObject> listCountryObjects, DisplayImageOptions options, Typeface typeface)
    {
        super(context, listCountryObjects);
        mTypeface = typeface;
        mOptions = options;
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent)
    {
        return null;
    }

    @Override
    public View getNormalView(int position, View convertView, ViewGroup parent)
    {
        {
            final ViewHolder mHolder;
            if (convertView == null)
            {
                mHolder = new ViewHolder();
                LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.item_country, null);

                // The reuse branch reads this tag back, so each inflated row carries its holder
                // before it can be recycled.
                convertView.setTag(mHolder);

                mHolder.mTvCountryName = (TextView) convertView.findViewById(R.id.tv_country);

                mHolder.mImgCountry = (ImageView) convertView.findViewById(R.id.img_country);
                mHolder.mImgIndicator = (ImageView) convertView.findViewById(R.id.img_indicator1);
                mHolder.mRootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);

                // The typeface is set once per inflated row because it is the same for every
                // country.
                mHolder.mTvCountryName.setTypeface(mTypeface);
            }
            else
            {
                mHolder = (ViewHolder) convertView.getTag();
            }

            final CountryObject mCountryObject = (CountryObject) mListObjects.get(position);
            mHolder.mTvCountryName.setText(mCountryObject.getName());
            // Both branches set visibility because a recycled row may still show the indicator of
            // the country it displayed before.
            if (mCountryObject.isSelect())
            {
                mHolder.mImgIndicator.setVisibility(View.VISIBLE);
            }
            else
            {
                mHolder.mImgIndicator.setVisibility(View.GONE);
            }
            String path = "assets://country/" + mCountryObject.getImg();
            ImageLoader.getInstance().displayImage(path, mHolder.mImgCountry, mOptions);
            // A new listener is set on every bind so that a recycled row reports the country now
            // at its position, not the one it was built for.
            mHolder.mRootLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (onCountryListener != null)
                    {
                        onCountryListener.onItemClickListener(mCountryObject);
                    }
                }
            });
        }

        return convertView;
    }

    public interface OnCountryListener
    {
        public void onItemClickListener(CountryObject countryObject);
    }

    public void setOnCountryListener(OnCountryListener onCountryListener)
    {
        this.onCountryListener = onCountryListener;
    }

    private static class ViewHolder
    {
        public TextView mTvCountryName;
        public ImageView mImgCountry;
        public ImageView mImgIndicator;
        public RelativeLayout mRootLayout;
    }
}
