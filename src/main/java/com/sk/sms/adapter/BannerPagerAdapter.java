/*
 * Pages one banner image per screen in a ViewPager, choosing which slice of the URL set to show
 * from the place value. The constructor copies the set into an array in its iteration order.
 * getCount and initUrl must agree on that slice: getCount gives the page count, and initUrl maps a
 * page position to an array index. instantiateItem resolves the URL and shows a copy already saved
 * under external storage for the selected region's city code if there is one. Otherwise it loads
 * the image through the application's Volley ImageLoader and saves the result there for later.
 */
package com.sk.sms.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sk.sms.AppApplication;
import com.sk.sms.R;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

public class BannerPagerAdapter extends PagerAdapter {

    private static final String TAG = BannerPagerAdapter.class.getSimpleName();
    private Activity context;
    private Set<String> bannerUrls;
    /**
     * Array copy of bannerUrls taken once in the constructor, so later changes to the set do not
     * change paging.
     */
    private Object[] urlObject;
    /**
     * Selects the slice of urlObject to page: 1, 2 and 3 each have their own rules in getCount and
     * initUrl, and any other value pages every URL.
     */
    private int place;
    /**
     * Written by initUrl on each instantiateItem call and read right after; it is shared by all
     * pages, so its value holds only for the page being built.
     */
    String url;
    private SmsPreferences preferences;

    public BannerPagerAdapter(Activity context, Set<String> bannerUrls, int place) {
        this.context = context;
        this.bannerUrls = bannerUrls;
        urlObject = this.bannerUrls.toArray();
        this.place  =place;
        preferences =new SmsPreferences(context);
    }

    @Override
    public int getCount() {
        // Page count per place: 1 shows at most four. 2 shows all when there are four or fewer,
        // otherwise the tail after index 4 capped at three (5 URLs gives 1, 6 gives 2, 7 or more
        // gives 3). 3 follows the same pattern up to 7 URLs, then the tail after index 7 (8 gives
        // 1, 9 gives 2, 10 gives 3), and pages all of them above 10.
        return place==1? (urlObject.length>=4?4: urlObject.length):(place==2? (urlObject.length<=4?urlObject.length:urlObject.length==5?1:urlObject.length==6?2:3):place==3?(urlObject.length==10?3:urlObject.length<=4?urlObject.length:urlObject.length==5?1:urlObject.length==6?2:urlObject.length==7?3:urlObject.length==8?1:urlObject.length==9?2:urlObject.length):urlObject.length);
    }

    @Override
    public int getItemPosition(Object object) {
        // Delegates to PagerAdapter, which reports every page as unchanged, so
        // notifyDataSetChanged does not rebuild pages already created.
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null, false);
        final ImageView ivBanner = (ImageView) view.findViewById(R.id.ivBanner);
        try {
            // Sets the url field to the array entry that getCount's slice maps this position to.
            initUrl(position);
            if (!Utils.isEmpty(url)) {
                // Each '~' becomes Urls.IMAGE_URL and each backslash a slash, so "~\b\a.png"
                // becomes IMAGE_URL + "/b/a.png".
                url = url.replace("~", Urls.IMAGE_URL);
                url = url.replace("\\", "/");
                // Keep this page's url, the shared field changes when other pages are created
                final String bannerUrl = url;
                // Saved banners are kept in a separate folder per selected region's city code.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SMS/order/banners/"+ preferences.getSelectedRegion().getCityCode();

                File folder = new File(path);

                if (!folder.exists())
                {

                    // The result of mkdirs is not checked; if the folder is still missing, the
                    // lookup below finds nothing and the image is requested over the network.
                    folder.mkdirs();

                }

                // Use the offline copy if this banner was already saved
                File file=new File(path,url.hashCode()+".jpg");
                // The file name is the hash code of the resolved URL, so the same URL finds the
                // same saved copy.
                if(file.exists())
                {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // Decoding runs on the thread creating the page, before the view is attached.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
                    ivBanner.setImageBitmap(bitmap);
                    ((ViewPager) container).addView(view);
                    return view;
                }

                // No saved copy, so the image is requested through Volley; the listener fills
                // ivBanner later, after the view has already been added below.
                AppApplication.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
                    // Load failures are ignored, leaving the page blank.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley's ImageLoader may first call back at once with a null bitmap
                        // while the request is still running; this check acts only on the real
                        // image.
                        if (response.getBitmap() != null) {
                            ivBanner.setImageBitmap(response.getBitmap());
                            final Bitmap bitmap = response.getBitmap();
                            FileOutputStream out = null;
                            // The folder is worked out again when the response arrives, so if the
                            // selected region changed in the meantime, the image is saved under
                            // the new city code.
                            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SMS/order/banners/" + preferences.getSelectedRegion().getCityCode();

                            File folder = new File(path);

                            if (!folder.exists()) {

                                folder.mkdirs();

                            }
                            // Named from bannerUrl so the saved name matches the one looked up
                            // before the request.
                            File file = new File(path, bannerUrl.hashCode() + ".jpg");
                            // An existing file is never overwritten.
                            if (!file.exists()) {
                                try {
                                    out = new FileOutputStream(file);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    // PNG is a lossless format, the compression factor (100) is ignored
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        // out stays null if opening the file failed.
                                        if (out != null) {
                                            out.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }

                        }

                });
            }
        } catch (Exception e) {
            // Any exception from the steps above is only printed; the page is still added below,
            // with an empty image.
            e.printStackTrace();
        }
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // The removal is posted to the activity's UI thread rather than run inline.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ((ViewPager) container).removeView((View) object);
            }
        });

    }

    /**
     * Maps a page position to an index in urlObject, matching the slices counted by getCount. For
     * example, place 3 with 9 URLs gives two pages showing indices 7 and 8, and place 2 with 6
     * URLs shows indices 4 and 5.
     */
    private void initUrl(final int position) {
        // With fewer than four URLs, place 1 falls through to the final branch, which indexes the
        // same way.
        if(place==1 && urlObject.length>=4)
        {
            url = ""+urlObject[position];
        }
        else if(place==2 ){
            if(urlObject.length <=4 )
            {
                url = ""+urlObject[position];
            }
            else if(urlObject.length==5 )
            {
                // The single page shows the fifth URL whatever the position.
                url = ""+urlObject[4];
                }
        else if(urlObject.length==6){
                url = ""+urlObject[position+4];
            }
            else
            {
                // With 7 or more URLs, the three pages show indices 4 to 6.
                url = ""+urlObject[position+4];
            }

        }
        else if(place==3 ) {
            if (urlObject.length == 10) {
                // The three pages show the last three entries, indices 7 to 9.
                url = "" + urlObject[position + 7];
            } else if (urlObject.length <= 4) {
                url = "" + urlObject[position];
            } else if (urlObject.length == 5) {
                url = "" + urlObject[4];
            } else if (urlObject.length == 6) {
                url = "" + urlObject[position + 4];
            } else if (urlObject.length == 7) {
                // The three pages show indices 4 to 6.
                url = "" + urlObject[position + 4];
            } else if (urlObject.length == 8) {
                url = "" + urlObject[position + 7];
            } else if (urlObject.length == 9) {
                url = "" + urlObject[position + 7];
            } else {
                // More than 10 URLs: getCount gives one page per URL.
                url = "" + urlObject[position];
            }
        }
        else
        {
            // Any other place pages every URL in array order.
            url =""+urlObject[position];
        }
    }

}
