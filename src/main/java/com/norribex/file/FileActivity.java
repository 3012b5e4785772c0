/*
 * Shows captured photos or videos as an expandable list of folders with rows of four thumbnails,
 * and runs selection, sharing and deletion from the top bar. onCreate resolves the two base
 * directories. initUI then loads the current type into the shared group_list and child_list,
 * builds the adapter over them and wires every button to onClick. A thumbnail tap comes back
 * through the adapter callback: in selection mode it toggles a checkbox and refreshes the count,
 * otherwise it opens the full-size viewer. A confirmed deletion removes the files and reloads the
 * lists, and mHandlers leaves selection mode half a second later.
 */
package com.norribex.file;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.amos.et20player.R;
import com.norribex.apader.ExpandAdapter;
import com.norribex.apader.TopMiddlePopup;
import com.norribex.tool.BitmapUtil;
import com.norribex.tool.DataView_showImage;
import com.norribex.tool.ShareUtil;

import java.util.ArrayList;

public class FileActivity extends FileBase implements View.OnClickListener{
	/**
	 * Built on the main thread with no explicit looper, so handleMessage runs on the main thread
	 * and may touch views; it ignores msg.what and always leaves selection mode.
	 */
	Handler mHandlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			backCancelSelectFile();
			super.handleMessage(msg);
		}
	};

	/**
	 * Invoked by the full-size viewer after it deletes a file; the list for the current type is
	 * reloaded so the removed thumbnail disappears, and the delete-success text for that type is
	 * toasted.
	 */
	private DataView_showImage.OnDeleteCallback callback = new DataView_showImage.OnDeleteCallback() {
		@Override
		public void delete(String fileName) {
                toastShow(refreshListData(selectFileType));
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file);
		//获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Kept in windowsScreenWidth; initUI reads the metrics again into the static screenW and
		// screenH used for the popup.
		windowsScreenWidth=dm.widthPixels; // 屏幕宽（像素，如：480px）
		// The base paths must be set before getSelectFileArray turns any selection into file
		// paths.
		createFile();
		initUI();
	}
	
	private void initUI(){
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		screenW=dm.widthPixels; // 屏幕宽（像素，如：480px）
		screenH = dm.heightPixels;
		
		bottomPopupTitle = (TextView)findViewById(R.id.bottom_title);
		titleView = (TextView)findViewById(R.id.top_title);
		selectNumberView = (TextView)findViewById(R.id.selectNumberTV);
		titleView.setText(R.string.photo);
		topLineTv = (TextView)findViewById(R.id.rule_line_tv);
		Button leftBtn = (Button)findViewById(R.id.top_leftbtn);
		shareButton = (Button)findViewById(R.id.top_sharebtn);
		selectButton = (Button)findViewById(R.id.top_rightbtn);
		deleteButton = (Button)findViewById(R.id.top_deletetbtn);
		photoButton = (ImageButton)findViewById(R.id.photobtn);
		videoButton = (ImageButton)findViewById(R.id.videobtn);
		cancelButton = (Button)findViewById(R.id.top_cancelbtn);
		cancel_bottombtn = (Button)findViewById(R.id.cancel_bottombnt);
		delete_bottombtn = (Button)findViewById(R.id.delete_bottombtn);
		popupRelative = (RelativeLayout)findViewById(R.id.bottom_popupRelative);
		popupLinear = (LinearLayout)findViewById(R.id.bottom_popupLinear);
		// Runs before the adapter exists, so loadFileTypeData only fills the lists here; it
		// replaces group_list and child_list with new objects, which is why the adapter is built
		// afterwards from the current references.
		loadFileTypeData(selectFileType);
		adapter=new ExpandAdapter(FileActivity.this, group_list, child_list,true);
	    expandableListView=(ExpandableListView)findViewById(R.id.expendlist);
	    expandableListView.setAdapter(adapter);
    	expandableListView.setGroupIndicator(null);
    	expandableListView.setDivider(null);
    	// Every group starts open, and because the group click listener below consumes taps they
    	// stay open.
    	for (int i = 0; i < group_list.size(); i++) {
			expandableListView.expandGroup(i);
		}
    	selectButton.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this); //注册监听器
		selectButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		cancel_bottombtn.setOnClickListener(this);
		popupRelative.setOnClickListener(this);
		delete_bottombtn.setOnClickListener(this);
		
		adapter.setOnExpandUICallback(new ExpandAdapter.OnExpandUICallback() {
			@Override
			public void OnChildBoxClick(int groupPosition, int childPosition,
					int number, boolean showbigImage) {
				// In selection mode the tap toggles slot number of row childPosition in group
				// groupPosition; otherwise the slot's file name is looked up and the viewer opens
				// on bigImagePath at that name, with the delete callback above.
				if(selectFlag){
					checkChildData(groupPosition,childPosition, number,false);
					showSelectFileNumberView();
				}else if(bigImagePath != null && bigImagePath.size()>0){
		            String imageName = getSelectImageName(groupPosition , childPosition, number);
		        	if(imageName != null && imageName.length() >0){
		        		BitmapUtil.showBigImg2(FileActivity.this, 2, bigImagePath, imageName,selectFileType,callback);
		        	}
					
				}
			}
		});
		
		/*** ExpandableListView - 展开/合并 group之前执行callback */
    	expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			// Returning true marks the click handled, so tapping a group header never collapses or
			// expands it.
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) 
			{
				return true;
				}
			}
				);
		
		/*** ExpandableListView - 点击child之前执行callback*/
    	expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			// Row clicks are consumed here; thumbnail taps arrive through OnChildBoxClick instead.
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition,int childPosition, long id){
				return true;
			}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_leftbtn:
			finish();
			break;
		case R.id.top_rightbtn:
			// A new popup is built on each tap and anchored at the rule line under the top bar.
			setPopup();
			middlePopup.show(topLineTv);
			break;
		case R.id.top_sharebtn:
			ShareUtil share = new ShareUtil();
			ArrayList<String> fileArray = getSelectFileArray(selectFileType);
			// An empty selection only shows a hint and nothing is sent.
			if(fileArray == null || fileArray.size()<=0){
				 Toast.makeText(FileActivity.this,getResources().getString(R.string.selectShareFile), Toast.LENGTH_LONG).show();
			}else{
				// Photos may be shared together. Videos go one at a time, and selecting more than
				// one only shows a hint. A USB video ("_U") goes as its .mp4, as in the viewer.
				if(selectFileType){
					ShareUtil.sendMoreImage(FileActivity.this, fileArray);
				}else{
					if(fileArray.size() == 1){
						share.sendSingleVideo(FileActivity.this, fileArray.get(0).indexOf("_U") != -1 ? fileArray.get(0).replaceAll("jpg$", "mp4") : fileArray.get(0));
					}else{
						 Toast.makeText(FileActivity.this,getResources().getString(R.string.shareSingleVideo), Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case R.id.top_deletetbtn:
			ArrayList<String> deleteFile = getSelectFileArray(selectFileType);
			// The confirm panel opens only when at least one file is checked; otherwise the tap
			// does nothing.
			if(deleteFile != null && deleteFile.size() >0){
				if(selectFileType){
					bottomPopupTitle.setText(R.string.deletephoto);
				}else{
					bottomPopupTitle.setText(R.string.deletevideo);
				}
				popupBottomView(true);
			}
			break;
		case R.id.photobtn:
			// Acts only when switching from videos; selection is cancelled first so its checks are
			// cleared on the old lists before the photo lists replace them.
			if(!selectFileType){
				if(selectFlag){
					backCancelSelectFile();
				}
				selectFileType = true;
				titleView.setText(R.string.photo);
				photoButton.setBackgroundResource(R.mipmap.f_photo_select);
				videoButton.setBackgroundResource(R.mipmap.f_video);
				loadFileTypeData(selectFileType);
			}
			break;  
		case R.id.videobtn:
			// Mirror of the photo case: acts only when switching from photos, cancelling selection
			// before the video lists are loaded.
			if(selectFileType){
				if(selectFlag){
					backCancelSelectFile();
				}
				selectFileType = false;
				titleView.setText(R.string.video);
				photoButton.setBackgroundResource(R.mipmap.f_photo);
				videoButton.setBackgroundResource(R.mipmap.f_video_select);
				loadFileTypeData(selectFileType);
			}
			break;
		case R.id.top_cancelbtn:
			backCancelSelectFile();
			break;
		case R.id.cancel_bottombnt:
			 popupBottomView(false);
			break;
		case R.id.bottom_popupRelative:
			popupBottomView(false);
			break;
		case R.id.delete_bottombtn:
			// Files are deleted and the list reloaded on the main thread; the thread below only
			// waits 500 ms and posts MESSAGE_ONE so mHandlers then leaves selection mode.
			popupBottomView(false);
			deleteSelectPhoto(selectFileType);
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						Thread.sleep(500);
						Message msg = Message.obtain();
						msg.what = MESSAGE_ONE;
						mHandlers.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
			break;
		default:
			break;
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Set before checkChildData, which writes selectFlag into every checkbox when
			// selecting all.
			selectFlag = true;
			//选择全部
			if(position == 1){
				// With selectAll true the three position arguments are ignored and every named
				// slot takes selectFlag, here true; position 0 enters selection mode with nothing
				// checked.
				checkChildData(1,1,1,true);
			}
			selectButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			middlePopup.dismiss();
			showSelectFileNumberView();
		}
	};
	
	private void setPopup(){
		// Items come from getItemsName, whose order decides the positions onItemClickListener
		// tests.
		middlePopup = new TopMiddlePopup(this, screenW, screenH, onItemClickListener,getItemsName(),0);
	}

	private ArrayList<String> getItemsName(){
		ArrayList<String> items = new ArrayList<String>();
		// Index 0 enters selection mode and index 1 selects all, matching the position == 1 test
		// in onItemClickListener.
		items.add(getResources().getString(R.string.select));
		items.add(getResources().getString(R.string.selectAll));
		return items;
	}
	
	/**
	 * Shows or hides the delete confirmation panel together with its backdrop and cancel button;
	 * tapping the backdrop also hides it.
	 */
	private void popupBottomView(boolean show){
		if(show){
			popupLinear.setVisibility(View.VISIBLE);
			popupRelative.setVisibility(View.VISIBLE);
			cancel_bottombtn.setVisibility(View.VISIBLE);
		}else{
			popupLinear.setVisibility(View.INVISIBLE);
			popupRelative.setVisibility(View.INVISIBLE);
			cancel_bottombtn.setVisibility(View.INVISIBLE);
		}
	}
	
	private void createFile(){
		// Same calls the FileBase loaders make, so the paths built for share and delete point into
		// the folders that were scanned.
		imagePath = BitmapUtil.getRealFilePath2(this,imageUrl,false);
		videoPath = BitmapUtil.getRealFilePath2(this,videoUrl,false);
	}

}
