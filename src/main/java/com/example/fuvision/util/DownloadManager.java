/*
 * Keeps a list of device files keyed by download id and runs each requested download as a
 * DownloadTask on a single worker thread, so downloads go one at a time in the order they were
 * started. Each task builds an HTTP address from requestIp and the file name, copies the response
 * body into a newly named file under rootPath, and posts the shared DownloadFile to the handler
 * given to setHandler, which must be set before any download starts. Callers stop work through the
 * static isDownloading and shutDownAll flags, the instance's downloadflag and each task's
 * isWorking flag, all of which the copy loop polls. On finishing, being stopped or failing, a task
 * removes its entry from both downloadFiles and taskList.
 */
package com.example.fuvision.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.example.fuvision.entity.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理器。按下载编号下载设备上的文件
 * 
 */
public class DownloadManager {
	// 下载状态常量
	public static final int DOWNLOAD_STATE_NORMAL = 0; 		// 正常，未下载
	public static final int DOWNLOAD_STATE_PAUSE = 1;		// 暂停下载
	public static final int DOWNLOAD_STATE_DOWNLOADING = 2;	// 下载中
	public static final int DOWNLOAD_STATE_FINISH = 3;		// 完成下载
	public static final int DOWNLOAD_STATE_WAITING = 4;		// 等待下载
	public static final int DOWNLOAD_STATE_LOADING =5;
	public static final int DOWNLOAD_STATE_LOADING_END =6;
	/**
	 * Set by each task when it starts running, and cleared only when a task ends while it is the
	 * sole entry left in taskList.
	 */
	public static boolean isDownloading =false;
	/**
	 * While true, a task that has not started yet resets its file and exits, and a task that is
	 * copying breaks out of its loop. The last task left in taskList sets it back to false.
	 */
	public static boolean shutDownAll =false;
	private static DownloadManager instance;
	// 内部使用对象
	private static final Object syncObj = new Object();// 同步对象
	private Handler mHandler;
	/**
	 * Joined to the local name with no separator added, so any separator has to be part of this
	 * value.
	 */
	public String rootPath=Configure.LOCAL_DATA_PATH;
	// A '.' decimal point whatever the phone's language, since the text is parsed back below.
	public  DecimalFormat df2 = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.ENGLISH));
	/**
	 * Gives the 14-digit time stamp that run cuts up to build the local file name.
	 */
	public SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
	private SparseArray<DownloadFile> downloadFiles;// 下载文件列表
	private ArrayList<DownloadTask> taskList;// 当前正在下载的任务列表
	/**
	 * Held once per manager rather than per task, so it stops whichever task is copying at that
	 * moment. The task sets it back to false after a stop or a failure.
	 */
	private boolean downloadflag=false;//是否停止当前下载
	private ExecutorService executorService;
	
	private DownloadManager() {
		downloadFiles = new SparseArray<DownloadFile>();
		taskList = new ArrayList<DownloadTask>();
		// A single thread, so a queued task does not begin until the one ahead of it returns.
		executorService=Executors.newFixedThreadPool(1);
	}
	private String requestIp="";

	/**
	 * 获取单例
	 * 
	 * @return DownloadManager单例
	 */
	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (syncObj) {
				instance = new DownloadManager();
			}
		}
		return instance;
	}

	public void setHandler(Handler myHandler) {
		this.mHandler = myHandler;
	}

	public void setRequestIp(String requstIp){
		this.requestIp=requstIp;
	}
	/**
	 * 开始下载文件
	 * @param downFile
	 */
	public void startDownload(DownloadFile downFile) {
		Log.i("info", "startDownload");
		// A second start with the same id replaces the stored file, and every task for that id
		// then reads the newer one.
		downloadFiles.put(downFile.downloadID, downFile);// 保存下载任务
		DownloadTask task = new DownloadTask(downFile.downloadID);// 创建新的下载任务
		taskList.add(task);// 加入任务列表
		executorService.submit(task);// 添加下载任务
	}

	/**
	 * 取消下载
	 * 
	 * @param index
	 *            下载编号
	 */
	public void stopDownload(int index) {
		// Only drops the map entry. A queued task for this id later finds nothing and removes
		// itself, while a task already copying keeps its own reference and carries on.
		downloadFiles.remove(index);
	}
	/**
	 * 停止正在下载的文件
	 */
	public void  stopIngDownload(){
		// The copy loop checks this after each buffer it writes. The partial file is then deleted
		// and the file is reported as NORMAL with size 0.
		downloadflag=true;
	}
	/**
	 * 停止整个下载任务
	 */
	public void stopAllDownloadTask() {
		// stopTask only sets a flag, so a running task notices it at its next read.
		while (taskList.size() != 0) {
			DownloadTask task = taskList.remove(0);
			task.stopTask();			 
		}	
		// This discards queued tasks that have not started and interrupts the running one. A new
		// worker takes the downloads started after this.
		executorService.shutdownNow();
		executorService=Executors.newFixedThreadPool(1);
	}

	/**
	 * 下载任务线程
	 * 
	 */
	class DownloadTask implements Runnable {
		private boolean isWorking = false;// 是否正在工作
		private int downloadId; //要下载的编号
		private int currPro = 0; //当前下载的进度
		private String url="";

		/**
		 * 构造一个下载任务
		 * 
		 * @param id
		 *            下载编号
		 */
		public DownloadTask(int id) {
			this.isWorking = true;
			this.downloadId=id;
		}

		/**
		 * <pre>
		 * 设置停止该任务
		 * </pre>
		 * 
		 */
		public void stopTask() {
			isWorking = false;
		}

		/**
		 * Marks the file FINISH when downloadSize equals totalSize, then posts it. Each message
		 * carries the same DownloadFile object, so later changes to it also show through earlier
		 * messages.
		 */
		public void update(DownloadFile df) {
			Message msg = mHandler.obtainMessage();
			if(df.totalSize==df.downloadSize){
				df.downloadState=DOWNLOAD_STATE_FINISH;
			}
			msg.obj=df;
			msg.sendToTarget();
		}

		public void run() {
			isDownloading =true;
			
			Log.i("downloadManager", "run:"+taskList.size());
			try {
				DownloadFile thisFile = downloadFiles.get(downloadId);
				//下載的時候 所有的任務都停止的狀態分發
				if(shutDownAll){
				
					// The task is still in taskList here, so a size of 1 means nothing else is
					// queued, and the flags are cleared for later downloads.
					if(taskList.size()==1){
					
						isDownloading =false;
						shutDownAll=false;
					}
					
					thisFile.downloadState=DOWNLOAD_STATE_NORMAL;
					thisFile.downloadSize=0;
					update(thisFile);
					downloadFiles.remove(thisFile.downloadID);
					taskList.remove(this);
				
				}else{
				if (thisFile != null) {
					Log.i("DownLoadVideoManager", "download file:"+ thisFile.filename);
					thisFile.downloadState = DOWNLOAD_STATE_DOWNLOADING;
					update(thisFile);
					// MP4 names that begin with REC, MOT or SCH use the 8 characters after the
					// prefix as the folder, for example MOTabcdefgh01.mp4 becomes
					// DCIM/abcdefgh/MOTabcdefgh01.mp4. Other MP4 names use their first 8
					// characters, and all other files go under the snapshot path.
					if(thisFile.filename.endsWith("mp4")){
						if(thisFile.filename.startsWith("REC")||thisFile.filename.startsWith("MOT")||thisFile.filename.startsWith("SCH")){
							url="http://"+requestIp+"/"+HttpUtils.mp4DownLoadFile.replace("FileNameXXX",thisFile.filename.substring(3,11)+"/"+thisFile.filename);
						}else{
							url="http://"+requestIp+"/"+HttpUtils.mp4DownLoadFile.replace("FileNameXXX",thisFile.filename.substring(0,8)+"/"+thisFile.filename);
						}
					}else{
						url="http://"+requestIp+"/"+HttpUtils.movDownLoadFile.replace("FileNameXXX",thisFile.filename);	
					}
					Log.i("DownLoadVideoManager","url:"+url);
					// This is null when the response is not 200. The first read below then throws
					// into the failure path.
					InputStream input = HttpUtils.getInptStream(url);
					Log.i("DownLoadVideoManager","input:"+input);
					File rootFile=new File(rootPath);
					if(!rootFile.exists()){
					boolean  f=	rootFile.mkdirs();
					Log.i("DownLoadVideoManager","create:"+f);
					}
					Log.i("DownLoadVideoManager", "input:"+ (input == null ? null : input.available()));
					// Takes the extension from the first dot onward. A name without a dot gives
					// index -1, which throws into the outer catch.
					String ends=thisFile.filename.substring(thisFile.filename.indexOf("."));
					Random rn= new Random();
					// nextInt(8999) gives 0 to 8998, so the suffix is always four digits, from
					// 1000 to 9998.
					int randInt=rn.nextInt(8999)+1000;
					String filepre=sdf.format(new Date());
					// The stamp yyyyMMddHHmmss becomes yyyy_MM_ddHHmmss_NNNN followed by the
					// extension. The random suffix lowers the chance that two downloads in the
					// same second get the same name.
					thisFile.localname=filepre.substring(0,4)+"_"+filepre.substring(4,6)+"_"+filepre.substring(6)+"_"+randInt+ends;
					File file = new File(rootPath	+ thisFile.localname); // 新建文件
						OutputStream os = null;
						try {
							os = new FileOutputStream(file);
							int length= 0;
							long alllength=thisFile.totalSize;
							byte[] buffer = new byte[1024]; // 下载使用的中间变量
							int read = 0;
							int times=0;
							while ((read = input.read(buffer)) != -1) {						
								length+=read;
								Log.i("DownLoadVideoManager", alllength+"/"+length);
								os.write(buffer, 0, read);							
								// The ratio is rounded to two decimals as text and then parsed
								// back. For example, 512 of 2048 bytes gives ".25", which becomes
								// 25, while 2047 of 2048 gives "1.00", which already counts as
								// 100. A totalSize of 0 makes the ratio infinite, which does not
								// parse, so the download goes down the failure path.
								int pro=(int)(Double.valueOf(df2.format((double)length/(double)alllength))*100.0);
								// After the first 256 reads, every change in percent is posted.
								// Before that, only reaching 100 is posted.
								if((times>=256||pro==100)&&pro!=currPro){
									Log.i("DownLoadVideoManager", "download:"+ pro);		
									thisFile.downloadSize =pro;
									update(thisFile);
									currPro=pro;	
								}
								times++;
								//停止所有下載
								if(shutDownAll || !isWorking){
								   downloadflag=true;
								}
								if (downloadflag) {
									break;
								}
							}
							// Because currPro moves only after 256 reads or on reaching 100, a
							// stop made before then also lands in the failure path instead of the
							// stop path.
							if(currPro==0){
								// 没有任何进度时抛出异常，按下载失败处理
								Integer.valueOf("CHUCUOLE");
							}
							os.close();
							if(taskList.size()==1){
								isDownloading =false;
								 shutDownAll=false;
							}
							// A stopped download posts LOADING first, then NORMAL with size 0 once
							// the partial file has been deleted.
							if(downloadflag){		
								thisFile.downloadState=DOWNLOAD_STATE_LOADING;
								update(thisFile);
								if (input != null)input.close();
								boolean dd=file.delete();//取消下載 刪除已下載的部分
								Log.i("DownLoadVideoManager", "Cancer result:"+ dd);
								thisFile.downloadState=DOWNLOAD_STATE_NORMAL;
								thisFile.downloadSize=0;
								update(thisFile);
								downloadFiles.remove(thisFile.downloadID);			
								taskList.remove(this);
								isWorking=false;
								downloadflag=false;
								
							}else{				
							// The stream is closed on its own thread, so the finish update and the
							// cleanup below do not wait for the close.
							new Thread(new closeThread(input)).start();
							thisFile.downloadState=DOWNLOAD_STATE_FINISH;
							update(thisFile);
							downloadFiles.remove(thisFile.downloadID);			
							taskList.remove(this);
							isWorking=false;
							Constants.refreshPhotoFlag=true;
							}
						} catch (Exception e) {
							// Same cleanup as a stop, but without the LOADING update. This path is
							// also taken when the response was not 200, because the null stream
							// throws on its first read.
							if(taskList.size()==1){
								isDownloading =false;
								shutDownAll=false;
							}
							boolean dd=file.delete();//下載失敗 刪除已下載的部分
							Log.i("DownLoadVideoManager", "Exception Cancer result:"+ dd);
							thisFile.downloadState=DOWNLOAD_STATE_NORMAL;
							thisFile.downloadSize=0;
							update(thisFile);
							downloadFiles.remove(thisFile.downloadID);			
							taskList.remove(this);
							isWorking=false;
							downloadflag=false;
							e.printStackTrace();
							// These closes can throw again, in which case the outer catch only
							// logs the error.
							if (os != null)os.close();
							if (input != null)input.close();
						}
					} else {
					   // 没有可下载的文件退出
						taskList.remove(this);
				}
			}
			} catch (Exception e) {
				Log.i("DownLoadVideoManager", "Exception:"+e.getMessage());
			}
		}
	}

	/**
	 * Closes the given stream on a background thread and ignores a null stream. It is passed to
	 * new Thread as a Runnable.
	 */
	class closeThread extends Thread{
		InputStream input;
		closeThread(InputStream input){
			this.input=input;
		}
		@Override
		public void run() {
			super.run();
			try {
				if (input != null)input.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
}
