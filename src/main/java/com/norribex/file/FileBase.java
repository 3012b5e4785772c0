/*
 * Holds the state and file logic behind the file browser: the current type (photos or videos), the
 * selection flag, and two parallel lists. group_list has one entry per subfolder that holds
 * matching files, and child_list holds that folder's rows of four file names with checkboxes.
 * loadFileTypeData rebuilds both lists, plus the flat bigImagePath list, by scanning the image or
 * video directory one level deep. Selection lives in the FilesObject check flags: checkChildData
 * flips them, getSelectFileArray turns checked slots back into full paths, and deleteSelectPhoto
 * removes those files and reloads. A subclass must create adapter, expandableListView and the
 * top-bar views before calling the methods that touch them.
 */
package com.norribex.file;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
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
import com.norribex.object.FilesObject;
import com.norribex.object.TitleObject;
import com.norribex.tool.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SdCardPath")
public class FileBase extends AppCompatActivity{
	/**
	 * Static, so the values are shared by every instance; FileActivity sets them from the display
	 * metrics before it builds the popup.
	 */
	protected static int screenW;
	protected static int screenH;
	
	protected ExpandableListView expandableListView;
	protected MainAlgorith algorith = new MainAlgorith();
	protected Button leftbtn;
	protected boolean groupboxflag = true;
	protected Button rightbtn;
	protected Button backbtn;
	protected Button savebtn;
	protected Button selectbtn;
	protected ExpandAdapter adapter;
	protected int windowsScreenWidth;
	protected TextView titletv;
	protected int pageMode = 0;
	protected int oldRowId = 0;


	// 保存笔记备注
	protected String strNote = "";
	protected String strAuthor = "";
	protected String strFileName = "";
	// 文件图片
	protected String pictureName = "";
	protected String BmpSourcePath;
	protected Bitmap showimage;
	protected String newpicture;
	/**
	 * Posted by FileActivity after a delete; its handler does not check the value.
	 */
	protected final static int MESSAGE_ONE = 0x1;
	protected final static int MESSAGE_TWO = 0x2;
	protected final static int MESSAGE_THREE = 0x3;
	
	protected final static int CAMERA_TYPE = 100;
	protected final static int ALBUM_TYPE = 110;

	protected String imagePath;
	/**
	 * Relative folders resolved through BitmapUtil.getRealFilePath2; each direct subfolder of the
	 * resolved directory becomes one group.
	 */
	protected final String imageUrl = "KleinScope/image/"; 
	protected final String imageUrl2 = "KleinScope/image/2018-06/"; 
	protected final String videoUrl = "KleinScope/video/";
	protected final String videoUrl2 = "KleinScope/video/2018-06";
	protected String thumbnailURL = "KleinScope/.thumbnail/";
	protected FileTool tool = new FileTool(this);
	protected String videoPath;
	protected int photoType;
	protected boolean selectFlag = false; //默认不处于选择图片状态
	protected int isLoadImage = 0;
	
	/*top*/
	protected Button selectButton;
	protected Button shareButton;
	protected Button deleteButton;
	protected Button cancelButton;
	protected TextView titleView;
	protected TextView topLineTv;
	
	/*middle*/
	protected TopMiddlePopup middlePopup;
	
	/*bottom*/

	protected ImageButton photoButton;
	protected ImageButton videoButton;
	/**
	 * true shows photos, false videos; it picks the base directory, how files are shared and which
	 * delete messages appear.
	 */
	protected boolean selectFileType = true;
	protected TextView bottomPopupTitle;
	protected Button cancel_bottombtn;
	protected Button delete_bottombtn;
	
	protected RelativeLayout popupRelative;
	protected LinearLayout popupLinear;
	protected TextView selectNumberView;

	/**
	 * Full paths of every listed file, in scan order, handed to the full-size viewer.
	 */
	protected ArrayList<String> bigImagePath = new ArrayList<>(); //big image path
	/**
	 * Parallel to child_list: child_list.get(i) holds the rows of group_list.get(i), and the code
	 * indexes both by the same i.
	 */
	protected ArrayList<TitleObject> group_list = new ArrayList<>();
	protected ArrayList<ArrayList<FilesObject>> child_list = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
    /**
     * shortName true picks the image directory, false the video directory. Each entry of that
     * directory is listed in turn and its jpg names become base + folder + "/" + name; an entry
     * that is a plain file yields nothing because listFiles returns null for it.
     */
    protected ArrayList<String> loadImageList(boolean shortName){
    	ArrayList<String> oldImgList=new ArrayList<>();
    	String imageCustomPath = "";
    	if(shortName){
    		imageCustomPath = BitmapUtil.getRealFilePath2(this,imageUrl,false);
    	}else{
    		imageCustomPath = BitmapUtil.getRealFilePath2(this,videoUrl,false);
    	}
    	List<String> list = getFileImage(imageCustomPath);
    	for(int i = 0; i < list.size(); i++){
    		String url = imageCustomPath + list.get(i);
    		if(url != null){
    			List<String> imagelist = getFileImageName(url);
    			for(int j= 0 ; j<imagelist.size() ; j++){
    				if(imagelist.get(j).indexOf("jpg") != -1){
    					oldImgList.add(url+"/"+imagelist.get(j));
    				}
    			}
    		}
    	}
    	return oldImgList;
    }
    
    /**
     * Appends to child_list as a side effect, one row list per group added, so child_list must be
     * empty on entry (loadFileTypeData clears it) to stay aligned with the returned groups. A
     * folder without matching files gets neither a group nor rows. The folder name is stored as
     * the group's date-time text and later reused as a path segment.
     */
    protected ArrayList<TitleObject> loadGroupData(boolean shortName){
    	ArrayList<TitleObject> titleList = new ArrayList<>();
    	String imageCustomPath = "";
    	if(shortName){
    		imageCustomPath = BitmapUtil.getRealFilePath2(this,imageUrl,false);
    	}else{
    		imageCustomPath = BitmapUtil.getRealFilePath2(this,videoUrl,false);
    	}
    	List<String> list = getFileImage(imageCustomPath);
    	
    	for(int i = 0; i < list.size(); i++){
    		TitleObject data = new TitleObject();
    		String url = imageCustomPath + list.get(i);
    		if(url != null){
    			List<String> imagelist = getFileImageName(url);
    			if(imagelist != null && imagelist.size() >0){
    				data.setDateTime(list.get(i));
        			titleList.add(data);
        			child_list.add(loadChildData(imagelist,shortName));
    			}
    		}
    	}
    	return titleList;
    }
    
    protected ArrayList<FilesObject> loadChildData(List<String> imagelist,boolean shortName){
    	ArrayList<FilesObject> childList = new ArrayList<>();
    	// Rows are the count divided by four, rounded up: 10 names give 2 with a remainder of 2,
    	// so 3 rows, the last holding names 8 and 9 with slots 3 and 4 null.
    	int row = imagelist.size()/4 ;
    	if(imagelist.size()%4 >0){
    		row++;
    	}
    	for(int j = 0; j < row; j++){
    		FilesObject data = new FilesObject();
    		data.setCheck(false);
    		data.setCheck2(false);
    		data.setCheck3(false);
    		data.setCheck4(false);
    		// The first slot is always filled, since j*4 is below the count for every row.
    		data.setImageName(imagelist.get(j*4));
    		if(j*4+1 < imagelist.size()){
    			data.setImageName2(imagelist.get(j*4+1));
    		}else{
    			data.setImageName2(null);
    		}
    		if(j*4+2< imagelist.size()){
    			data.setImageName3(imagelist.get(j*4+2));
    		}else{
    			data.setImageName3(null);
    		}
    		if(j*4+3< imagelist.size()){
    			data.setImageName4(imagelist.get(j*4+3));
    		}else{
    			data.setImageName4(null);
    		}
    		childList.add(data);
      	}
    	return childList;
    }
    
    /**
     * Builds new lists around the same FilesObject instances and hands them to the adapter. With
     * selectAll, every named slot is set to selectFlag, so callers set that flag first. Otherwise
     * only column childRow of row box in group parent is toggled. child_list must have an entry
     * for every group.
     */
    protected void checkChildData(int parent,int box, int childRow,boolean selectAll){
    	
    	// Only the outer lists are new; the rows are the same objects, so the toggle in
    	// getChildItem also shows through any reference to the old lists.
    	ArrayList<ArrayList<FilesObject>> child = new ArrayList<ArrayList<FilesObject>>();
    	for(int i=0 ;i<group_list.size();i++){
    		ArrayList<FilesObject> childItem = new ArrayList<FilesObject>();
    		for(int j=0 ;j<child_list.get(i).size();j++){
    			FilesObject t = child_list.get(i).get(j);
    			if(selectAll){
    				// Only slots that hold a name are touched, so the empty slots of a last row
    				// never count as checked.
    				if(t.getImageName() != null){
           		    	 t.setCheck(selectFlag);
           		     }
           		     if(t.getImageName2() != null){
           		    	 t.setCheck2(selectFlag);
           		     }
           		     if(t.getImageName3() != null){
           		    	 t.setCheck3(selectFlag);
           		     }
           		     if(t.getImageName4() != null){
           		    	 t.setCheck4(selectFlag);
           		     }
    				childItem.add(t);
    			}else{
    				//选中一个
    				if(parent ==i){
    					if(box == j){
    						FilesObject temp = getChildItem(t,childRow);
    						childItem.add(temp);
    					}else{
    						childItem.add(t);
    					}
    				}else{
    					childItem.add(t);
    				}
    			}
    		}
    		child.add(childItem);
    	}
    	// The old outer list is cleared before the new one takes its place, and the adapter is
    	// then given the new reference.
    	if(child_list != null && child_list.size()>0){
    		child_list.clear();
    	}
    	child_list = child;
    	adapter.updateData(group_list, child_list,selectFileType);
    }
    
    /**
     * Columns 0 to 3 map to the four check flags; each call inverts one, so a second tap on the
     * same slot clears it. Other values leave the row unchanged, and the same object is returned.
     */
    private FilesObject getChildItem(FilesObject item,int check){
    	switch (check) {
		case 0:
			item.setCheck(!item.isCheck());
			break;
		case 1:
			item.setCheck2(!item.isCheck2());	
			break;
		case 2:
			item.setCheck3(!item.isCheck3());
			break;
		//选中最后一个
		case 3:
			item.setCheck4(!item.isCheck4());
			break;
		default:
			break;
		}
    	return item;
    }

    //按照文件
    protected List<String> getFileImageName(String url) {
    	// Keeps names that pass checkIsImageFile and also contain jpg, so a.png and b.mov are
    	// dropped and c.jpg is kept. A missing or unreadable directory makes listFiles return null
    	// and yields an empty list; order follows listFiles, which is unspecified.
    	List<String> imagelist = new ArrayList<String>();
        File file = new File(url);
        File[] subfile = file.listFiles();
        if(subfile != null && subfile.length >0){
        	for (int iFileLength = 0; iFileLength < subfile.length; iFileLength++) {  
                   if(checkIsImageFile(subfile[iFileLength].getName())){
                      if(subfile[iFileLength].getName().indexOf("jpg") != -1){
                    	  imagelist.add(subfile[iFileLength].getName());
                      }
                   }
            }
        }
    	return imagelist;
    }
    
    //按照文件夹
    protected List<String> getFileImage(String url) {
    	// Returns every entry name, files and folders alike, in listFiles order; a missing
    	// directory gives an empty list.
    	List<String> imagelist = new ArrayList<String>();
        File file = new File(url);
        File[] subfile = file.listFiles();
        if(subfile != null){
        	for (int iFileLength = 0; iFileLength < subfile.length; iFileLength++) {  
                   imagelist.add(subfile[iFileLength].getName());
            }  
        }
    	return imagelist;
    }
    /**
	 * 检测是是否是图片文件
	 */
	protected boolean checkIsImageFile(String fName) {
		// Takes the text after the last dot, lowercased, so IMG.JPG passes; a name without a dot
		// is compared whole, since lastIndexOf returns -1 and the substring starts at 0.
		String fileEnd = fName.substring(fName.lastIndexOf(".") + 1,
				fName.length()).toLowerCase();
		if (fileEnd.equals("jpg") || fileEnd.equals("png") || fileEnd.equals("gif")
				|| fileEnd.equals("jpeg") || fileEnd.equals("bmp") || fileEnd.equals("mov")) {
			return true;
		} else {
			return false;
		}
	}
	
	protected void deleteSelectPhoto(boolean fileType){
		String showMsg = null;
		// Each selected path is deleted, then refreshListData reloads the lists and returns the
		// success text; with nothing selected, the hint to choose files is shown instead.
		ArrayList<String> selectFile = getSelectFileArray(fileType);
		if(selectFile != null && selectFile.size()>0){
			for(String file : selectFile){
				deleteFile(file);
			}
			showMsg = refreshListData(fileType);
		}else{
			showMsg =getResources().getString(R.string.selectdeletefile);
		}
		if(showMsg != null){
			toastShow(showMsg);
		}
	}
	
	protected ArrayList<String> getSelectFileArray(boolean type){
		// Paths are built as base directory + group folder name + "/" + slot name, in group, row
		// and column order; a checked slot with a null name is skipped.
		String path = "";
		if(type){
			path = imagePath;
		}else{
			path = videoPath;
		}
		ArrayList<String> deleteFile = new ArrayList<String>();
		for(int i = 0;i<group_list.size();i++){
			String groupName = group_list.get(i).getDateTime();
			for(int j = 0 ;j<child_list.get(i).size();j++){
				FilesObject t = child_list.get(i).get(j);
				 if(t.getImageName() != null &&  t.isCheck()){
					 deleteFile.add(path+groupName+"/"+t.getImageName());
		     	 }
		     	if(t.getImageName2() != null &&  t.isCheck2()){
		     		 deleteFile.add(path+groupName+"/"+t.getImageName2());
		     	 }
		     	if(t.getImageName3() != null &&  t.isCheck3()){
		     		 deleteFile.add(path+groupName+"/"+t.getImageName3());
		     	 }
		     	if(t.getImageName4() != null &&  t.isCheck4()){
		     		 deleteFile.add(path+groupName+"/"+t.getImageName4());
		     	 }
			}
		}
		return deleteFile;
	}
	
	
	protected String refreshListData(boolean fileType){
		// Reloads for selectFileType, while fileType only picks the message.
		loadFileTypeData(selectFileType);
		String showMsg = null;
		if(fileType){
			showMsg = getResources().getString(R.string.deletephotosuccess);
		}else{
			showMsg =getResources().getString(R.string.deletevideosuccess);
		}
		return showMsg;
	}
	
	 protected void toastShow(String showMsg){
		 Toast formatToast = Toast.makeText(this, showMsg, Toast.LENGTH_LONG);
		 formatToast.setGravity(Gravity.CENTER, 0, 0);
		 formatToast.show();
	}
	 
	@Override
	public boolean deleteFile(String file) {
		boolean result = false;
		File f = new File(file);
		if (f.exists() && f.isFile()) {
			result = f.delete();
		}
		return result;
	}
	
	
	protected String getSelectImageName(int groupId,int boxId,int childId){
		String imageName = null;
		// childId is the column 0 to 3; any other value, or an empty slot, gives null, which
		// callers check before use.
		switch (childId) {
		//选中第一个
		case 0:
			imageName = child_list.get(groupId).get(boxId).getImageName();
			break;
		//选中第二个
		case 1:
			imageName = child_list.get(groupId).get(boxId).getImageName2();
			break;
		//选中第三个
		case 2:
			imageName = child_list.get(groupId).get(boxId).getImageName3();
			break;
		//选中最后一个
		case 3:
			imageName = child_list.get(groupId).get(boxId).getImageName4();
			break;
		default:
			break;
		}
		return imageName;
	}
	
	
	/**
     * 获取视频文件截图
     *
     * @param filePath 视频文件的路径
     * @return Bitmap 返回获取的Bitmap
     */
    public static Bitmap getVideoThumbnail(String filePath) {
        // getFrameAtTime with no argument returns a representative frame; release runs in finally
        // even when setDataSource throws, and its IOException is only logged.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(filePath);
            return media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	
    protected ArrayList<TitleObject>  loadFileTypeData(boolean type){
    	// The old lists are cleared first because loadGroupData appends to child_list; all three
    	// fields are then replaced with new objects.
    	if(bigImagePath != null){
    		bigImagePath.clear();
    		group_list.clear();
    		child_list.clear();
    	}
    	// bigImagePath and the groups come from the same directory scan, so both follow the same
    	// folder order.
    	bigImagePath = loadImageList(type);
    	group_list = loadGroupData(type);
    	// Skipped on the first load from initUI, which runs before the adapter and list exist.
    	if(adapter != null && expandableListView != null){
    		adapter.updateData(group_list, child_list,selectFileType);
    		if(group_list != null){
    	    	for (int i = 0; i < group_list.size(); i++) {
    				expandableListView.expandGroup(i);
    			}
    		}
    	}
    	return group_list;
    }
    

    protected void showSelectFileNumberView(){
    	// Counts the checked slots of the current type and puts, for example, "3 Selected " in
    	// place of the title.
    	ArrayList<String> fileArray = getSelectFileArray(selectFileType);
    	if(fileArray != null){
    		int number = fileArray.size();
    		titleView.setVisibility(View.INVISIBLE);
    		selectNumberView.setVisibility(View.VISIBLE);
    		selectNumberView.setText(number+" "+"Selected ");
    	}
    }
    
    /**
     * selectFlag must be false before checkChildData, so that select-all clears every checkbox.
     */
    public void backCancelSelectFile(){
    	selectFlag = false;
    	// The position arguments are ignored with selectAll; the top bar then returns to its
    	// normal state, with only the select button and the title visible.
    	checkChildData(1,1,1,true);
    	selectButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.INVISIBLE);
		shareButton.setVisibility(View.INVISIBLE);
		cancelButton.setVisibility(View.INVISIBLE);
		selectNumberView.setVisibility(View.INVISIBLE);
		titleView.setVisibility(View.VISIBLE);
    }

}
