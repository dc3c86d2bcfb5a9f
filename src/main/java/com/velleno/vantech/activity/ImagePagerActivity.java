/*
 * Full-screen pager over the local image paths passed in image_urls. Each page is a new ImageView
 * created in instantiateItem and loaded by ImageLoader. The view itself is returned as the page
 * key, which is why isViewFromObject compares by identity and destroyItem removes that same view
 * from the container.
 */
package com.velleno.vantech.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velleno.vantech.R;

import java.util.List;

/**
 * 看大图: image_urls 中的本地图片逐页显示, 从第 image_index 张开始, 点一下关闭
 */
public class ImagePagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        final List<String> urls = getIntent().getStringArrayListExtra("image_urls");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                ImageLoader.getInstance().displayImage("file://" + urls.get(position), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Jumps to the starting page after the adapter is attached; without image_index the pager
        // opens at index 0.
        pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
    }
}
