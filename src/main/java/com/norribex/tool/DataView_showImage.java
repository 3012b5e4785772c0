/*
 * Shows a list of image entries full screen in a swipeable pager inside a dialog, with a title bar
 * offering back, delete and share. A caller gets the shared viewer from getInstance, sets the
 * delete callback, then calls imageShow with the list, the start index and whether the entries are
 * photos (true) or video thumbnails (false). imageShow stores that state and the adapter builds
 * each page from it. Page changes update the current position, the counter text and imagePath. The
 * delete, share, play and save handlers all read imagePath, position and fileType.
 */
package com.norribex.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.amos.et20player.PlayBackActivity;
import com.norribex.amos.et20player.R;
import com.norribex.object.ListImage_object;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DataView_showImage
{
	/**
	 * The one viewer handed out by getInstance; it is replaced whenever an unseen count arrives.
	 */
	private static DataView_showImage mdataimage;
	private ViewPagerFixed mViewPager;
	private MyPagerAdapter myviewAdapter;
	private List<ListImage_object> mimagedata;
	private boolean fileType;
	private TextView titleView;
	private CustomDialog mDialog;
	private String imagePath;
	/**
	 * Counts already handed to getInstance; a count found here reuses the current viewer instead
	 * of building a new one.
	 */
	private static List<Long> flags = new ArrayList<Long>();
	private Context context;
	private List<String> imageArray;

	/**
	 * Number of entries in the current list, used as the denominator of the "n/sum" counter.
	 */
	private int sum = 0;
	private int position = 0;
	private TextView save_tv;
	private ImageView save_imv;
	/**
	 * Bitmaps keyed by page index, filled as page loads complete, so the save button can write the
	 * bitmap of the current page.
	 */
	private Map<Integer, Bitmap> tmpBitmaps;

	private int image_index;

	/**
	 * Scratch flag for getInstance only: true when the count was already in flags. It is reset to
	 * false before returning, so it never carries over between calls.
	 */
	private static boolean result = false;
	
	/**
	 * Removes the first entry equal to count, so the next getInstance with that count builds a
	 * fresh viewer.
	 */
	public void removeFlag(int count)
	{
		for(int i = 0; i < flags.size(); i++)
		{
			if(flags.get(i) == count)
			{
				flags.remove(i);
				break;
			}
		}
	}
	/**
	 * A known count reuses the current viewer and ignores the new context; an unknown count is
	 * recorded and always gets a new viewer. Example: getInstance(5,a) records 5 and builds a
	 * viewer on a. getInstance(5,b) returns that same viewer, still on a. getInstance(7,c) records
	 * 7 and replaces it with a viewer on c.
	 */
	public static synchronized DataView_showImage getInstance(long count,Context context)
	{
		for(int i = 0; i < flags.size(); i++)
		{
			if(flags.get(i) == count)
			{
				result = true;
				break;
			}
		}
		if(result == false)
			flags.add(count);
	    if (mdataimage == null )
	    {
	    	
	    	mdataimage = new DataView_showImage(context);
	    	
	    }
	    else
	    {
	    	if(result == false)
	    		mdataimage = new DataView_showImage(context);
	    	
	    }
	    result = false;
		return mdataimage;
	}


	public interface OnDeleteCallback
	{
		void delete(String path);
	}

	/**
	 * Must be set before a delete is confirmed, because it is called right after a successful file
	 * deletion.
	 */
	public OnDeleteCallback onDeleteCallback;

	public void setOnDeleteCallback(OnDeleteCallback onDeleteCallback)
	{
		this.onDeleteCallback = onDeleteCallback;
	}

	private DataView_showImage(Context context)
	{
		this.context = context;
		initView();
	}

	/**
	 * Builds the dialog once per instance: it inflates the title bar layout, wires the buttons,
	 * and adds a ViewPager that fills the dialog. The pager's adapter reads mimagedata, which
	 * stays unset until imageShow runs.
	 */
	private void initView()
	{
		tmpBitmaps = new HashMap<Integer, Bitmap>();
		mDialog = new CustomDialog(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null, true);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.id_dialog_layout);
		save_imv = (ImageView) view.findViewById(R.id.id_dialog_save);
		save_tv = (TextView) view.findViewById(R.id.id_dialog_tv);
		titleView = (TextView)view.findViewById(R.id.top_title);
		titleView.setTextSize(18);
		Button btn =  (Button)view.findViewById(R.id.top_leftbtn);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		} );
		btn =  (Button)view.findViewById(R.id.top_deletetbtn);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.deletefile);

				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The confirm dialog is closed first. The callback runs only when
						// imagePath names an existing regular file and File.delete succeeds. The
						// viewer dialog is dismissed either way.
						dialog.cancel();
						if (imagePath != null && imagePath.length() > 0)
						{
							File file = new File(imagePath);
							if (file.exists() && file.isFile())
							{
								boolean del = file.delete();
								if (del)
								{
									onDeleteCallback.delete(imagePath);
								}
							}
						}
						mDialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int arg1)
					{
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		});
		btn =  (Button)view.findViewById(R.id.top_sharebtn);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(imagePath != null)
				{
					ShareUtil shareUtil = new ShareUtil();
					
					// true means photo entries, which are shared as images; false means video
					// thumbnails, whose video file path is derived from the thumbnail path.
					if(fileType == true)
						shareUtil.sendSingleImage(context, imagePath);
					else
					{
						// The video path comes from the thumbnail path: "/x/a_U1.jpg" gives
						// "/x/a_U1.mp4", and "/x/clip.jpg" gives "/x/clip.mov". Only the extension
						// is replaced.
						String videoPath = "";
						if(imagePath.indexOf("_U") != -1)
							videoPath = imagePath.replaceAll("jpg$", "mp4");
						else
							videoPath = imagePath.replaceAll("jpg$", "mov");
						
						shareUtil.sendSingleVideo(context, videoPath);
					}
				
				}
			}
		} );
		// The page counter and the save button start hidden and nothing here shows them, though
		// their text and click handler are still kept up to date.
		save_imv.setVisibility(View.INVISIBLE);
		save_tv.setVisibility(View.INVISIBLE);
		mViewPager = new ViewPagerFixed(context);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		mViewPager.setLayoutParams(params);
		layout.addView(mViewPager);
		myviewAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(myviewAdapter);
		mDialog.setContentView(view);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int index)
			{
				Log.e("=====g图片位置为==", "" + index);
				position = index;
				save_tv.setText((index + 1) + "/" + sum);
				showUIPhoto(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			public void onPageScrollStateChanged(int arg0)
			{

			}
		});
		
		save_imv.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Writes the cached bitmap of the current page as a JPEG named by the current
				// milliseconds under the external storage directory, creating parent folders as
				// needed. It then registers the file with the media store and asks for a media
				// scan.
				String location = Environment.getExternalStorageDirectory().toString();
				
				long time = System.currentTimeMillis();
				String filePath = location + "/cem/babyfish/savaImage/"+time+".jpg";
				File temppath = new File(filePath);
				if(!temppath.getParentFile().exists()){
					temppath.getParentFile().mkdirs();
				}
				
				if(temppath.exists()){
					temppath.delete();
				}
				try
				{
					temppath.createNewFile();
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
				try
				{
					FileOutputStream fos=new FileOutputStream(temppath);
					// Only pages whose load reached onLoadingComplete have an entry here.
					Bitmap bm = tmpBitmaps.get(position);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					 // Each of these three steps catches and prints its own exception, so the
					 // broadcast below is still sent when writing fails.
					 MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath,"leyu_"+time, null);
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
			}
		});
		
	}

	/**
	 * Sets imagePath and the title from the entry at index. For videos, every "jpg" inside the
	 * file name becomes "mp4" when it contains "_U", and "mov" otherwise. Example: "a_U1.jpg"
	 * shows as "a_U1.mp4".
	 */
	private void showUIPhoto(int index)
	{
		imagePath = mimagedata.get(index).getBigimagePath();
		File file = new File(imagePath.trim());
		String name = file.getName();
		if(fileType == false)
		{
			if(name.indexOf("_U") != -1)
				name = name.replace("jpg", "mp4");
			else
				name = name.replace("jpg", "mov");
			
		}
		titleView.setText(name);
	}

	/**
	 * Loads a new list into the viewer and shows it. setCurrentItem runs before
	 * notifyDataSetChanged, and because getItemPosition returns POSITION_NONE, the notify rebuilds
	 * all pages from the new list.
	 */
	public void imageShow(List<ListImage_object> mimagedata_, int index_, boolean isCapture)
	{
		mimagedata = mimagedata_;
		fileType = isCapture;
		image_index = index_;
		mViewPager.setCurrentItem(image_index);

		// The context must be an Activity, because it is cast here; the dialog is not shown for a
		// finishing activity.
		if (!mDialog.isShowing() && !((Activity) context).isFinishing())
		{
			mDialog.show();
		}
		sum = mimagedata_.size();
		save_tv.setText((index_ + 1) + "/" + mimagedata_.size());
		myviewAdapter.notifyDataSetChanged();
		showUIPhoto(index_);
	}

	/**
	 * Pages come straight from mimagedata, with one page per entry and none while the list is
	 * unset.
	 */
	class MyPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			if (mimagedata != null)
			{
				return mimagedata.size();
			} else
			{
				return 0;
			}
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Returning POSITION_NONE makes the pager discard and recreate every page on each
			// notifyDataSetChanged, so a replaced list is never shown with stale views.
			return POSITION_NONE;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position)
		{
			// Builds the page views, starts the image load, attaches the page to the pager and
			// returns the root view as the page key, which isViewFromObject compares by identity.
			final View_Item item = curview(container.getContext(), position);

			downImage(mimagedata.get(position), item, position);
			container.addView(item.view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			return item.view;

		}

		/**
		 * Each page stacks three views in a RelativeLayout: a zoomable PhotoView, a centred
		 * spinner that starts hidden, and a full-size play overlay.
		 */
		private View_Item curview(Context context, int position)
		{
			View_Item item = new View_Item();
			RelativeLayout layout = new RelativeLayout(context);
			PhotoView mImageView = new PhotoView(context);
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
			{

				@Override
				public void onPhotoTap(View paramView, float paramFloat1, float paramFloat2)
				{
					// A tap cancels any pending load into this PhotoView and closes the viewer.
					LoadLocalImageUtil imageUtil = LoadLocalImageUtil.getInstance();
					imageUtil.CancelDownload((PhotoView) paramView);
					if (mDialog.isShowing())
					{
						mDialog.dismiss();
					}
				}

			});

			ProgressBar bar = new ProgressBar(context);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			bar.setLayoutParams(params);
			bar.setVisibility(View.GONE);

			ImageView playImage = new ImageView(context);
			RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT, android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
			_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			playImage.setLayoutParams(_params);
			playImage.setImageResource(R.mipmap.playbtn1);
			// The play overlay shows only for video thumbnails; it is INVISIBLE for photos, so it
			// still takes up its layout space.
			if (fileType == false)
			{
				playImage.setVisibility(View.VISIBLE);
			} else
			{
				playImage.setVisibility(View.INVISIBLE);
			}
			layout.addView(mImageView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			layout.addView(bar);
			layout.addView(playImage);

			playImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					System.out.println("=======DataView_ShowImage 播放视频地址=====" + imagePath);
					// Plays the video of the currently selected page, because imagePath follows
					// page selection rather than the page this overlay belongs to. ".jpg" at the
					// end becomes ".mp4" for "_U" names and ".mov" otherwise, and the result is
					// passed to PlayBackActivity as "url".
					if (imagePath != null && imagePath.length() > 3)
					{
						String videoPath = "";
						if(imagePath.indexOf("_U") != -1)
						{
							videoPath = imagePath.replaceAll("jpg$", "mp4");
						
						}
						else
						{
							videoPath = imagePath.replaceAll("jpg$", "mov");
						}
						Intent intent = new Intent();
						intent.putExtra("url", videoPath);
						intent.setClass(context, PlayBackActivity.class);
						context.startActivity(intent);

					}
				}
			});
			item.view = layout;
			item.PhotoView = mImageView;
			item.spinner = bar;
			item.playImage = playImage;
			return item;
		}

		@Override
		public boolean isViewFromObject(View paramView, Object paramObject)
		{
			return (paramView == paramObject);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		/**
		 * Bitmap and Drawable entries are skipped, so their pages stay empty. Every other type is
		 * loaded asynchronously through LoadLocalImageUtil, with the spinner shown on start and
		 * hidden on failure, completion or cancel.
		 */
		private void downImage(ListImage_object object, final View_Item item, final int position)
		{
			PhotoView mNiftyImage = item.PhotoView;
			if (object.getBigImageType() != ImageType.Bitmap)
			{
				LoadLocalImageUtil imageUtil = LoadLocalImageUtil.getInstance();
				if (object.getBigImageType() != ImageType.Drawable)
				{
					String imagePath = object.getBigimagePath();
					imageUtil.displayImage(object.getBigImageType(), imagePath, mNiftyImage, new ImageLoadingListener()
					{

						@Override
						public void onLoadingStarted(String arg0, View arg1)
						{
							item.spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imagePath, View _view, FailReason failReason)
						{
							item.spinner.setVisibility(View.GONE);
							switch (failReason.getType())
							{
							default:
								break;
							}
						}

						@Override
						public void onLoadingComplete(String imagePath, View _view, Bitmap bitmap)
						{
							if(bitmap != null)
							{
								// The first bitmap loaded for a position is kept; later loads of
								// the same page do not replace it.
								if(tmpBitmaps.get(position) == null)
								{
									tmpBitmaps.put(position, bitmap);
								}
								
							}
							item.spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1)
						{
							item.spinner.setVisibility(View.GONE);
						}
					});
				}
			}
		}

		class View_Item
		{
			View view;
			PhotoView PhotoView;
			ProgressBar spinner;
			ImageView playImage;
		}
	}

}
